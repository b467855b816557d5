/*
 * Builds the About screen as a custom view that inflates its layout, fills in the toolbar title
 * and version label, and routes every clickable row to one onClick. Each row carries a
 * ClickedItemType tag, and onClick switches on that tag. Back and the support dialog are handled
 * here. The website, Telegram and Instagram rows are forwarded to the presenter. The support
 * dialog wires its contact entries straight to presenter calls, so a presenter stored through
 * setPresenter is needed for anything beyond going back.
 */
package ir.talrolor.gotracker.Activity.About

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R

class AboutView(private val activity: Activity) : BaseView(activity), View.OnClickListener {

    /**
     * Because this is lateinit, reading it before setPresenter throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: AboutPresenter

    init {
        View.inflate(context, R.layout.activity_about, this)

        findViewById<View>(R.id.toolbar).findViewById<VazirTextView>(R.id.textView_title).text =
            "ارتباط با ما"

        findViewById<VazirTextView>(R.id.textView_version).text =
            "نسخه : 1.6.4"


        // onClick picks its branch only from the tag, so every view that gets this listener below
        // must first get a tag here.
        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imageView_back).tag = ClickedItemType.BACK

        findViewById<LinearLayout>(R.id.linearLayout_website).tag = ClickedItemType.WEB

        findViewById<LinearLayout>(R.id.linearLayout_telegram).tag = ClickedItemType.TELEGRAM

        findViewById<LinearLayout>(R.id.linearLayout_instagram).tag = ClickedItemType.INSTAGRAM

        findViewById<LinearLayout>(R.id.linearLayout_callSupport).tag = ClickedItemType.SUPPORT

        // One listener serves all five views, and the tag rather than the view id tells them
        // apart.
        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imageView_back).setOnClickListener(this)

        findViewById<LinearLayout>(R.id.linearLayout_website).setOnClickListener(this)

        findViewById<LinearLayout>(R.id.linearLayout_telegram).setOnClickListener(this)

        findViewById<LinearLayout>(R.id.linearLayout_instagram).setOnClickListener(this)

        findViewById<LinearLayout>(R.id.linearLayout_callSupport).setOnClickListener(this)
    }

    fun setPresenter(presenter: AboutPresenter) {
        this.presenter = presenter
    }

    override fun onClick(v: View?) {
        // For example, tapping the website row yields the WEB tag, so presenter.onWeb() runs; the
        // when covers every enum constant.
        when (v?.tag as ClickedItemType) {
            ClickedItemType.BACK -> {
                // Going back needs only the activity, not the presenter.
                activity.onBackPressed()
            }

            // setPresenter must run before any click reaches here.
            ClickedItemType.WEB -> {
                presenter.onWeb()
            }

            ClickedItemType.TELEGRAM -> {
                presenter.onTelegramChanel()
            }

            ClickedItemType.INSTAGRAM -> {
                presenter.onInstagram()
            }

            ClickedItemType.SUPPORT -> {
                // Unlike the other rows, support is handled locally by building a dialog instead
                // of calling the presenter.
                showCallSupportDialog()
            }
        }
    }

    private fun showCallSupportDialog() {
        val dialog = Dialog(activity)

        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.setContentView(R.layout.dialog_call_support)

        // The dialog spans the full width and wraps its height, and the transparent window
        // background leaves only the layout's own background visible.
        dialog.window!!.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        // The left and right areas and the cancel text only dismiss the dialog.
        dialog.findViewById<LinearLayout>(R.id.linearLayout_left).setOnClickListener {
            dialog.cancel()
        }

        dialog.findViewById<LinearLayout>(R.id.linearLayout_right).setOnClickListener {
            dialog.cancel()
        }

        dialog.findViewById<VazirTextView>(R.id.textView_cancel).setOnClickListener {
            dialog.cancel()
        }

        // Contact entries call the presenter without cancelling, so the dialog stays open after a
        // choice.
        dialog.findViewById<VazirTextView>(R.id.textView_phone1).setOnClickListener {
            presenter.onSupportPhone1()
        }

        dialog.findViewById<VazirTextView>(R.id.textView_phone2).setOnClickListener {
            presenter.onSupportPhone2()
        }

        dialog.findViewById<VazirTextView>(R.id.textView_phone3).setOnClickListener {
            presenter.onSupportPhone3()
        }

        dialog.findViewById<VazirTextView>(R.id.textView_whatsapp1).setOnClickListener {
            presenter.onSupportWhatsApp1()
        }

        dialog.findViewById<VazirTextView>(R.id.textView_whatsapp2).setOnClickListener {
            presenter.onSupportWhatsApp2()
        }

        dialog.findViewById<VazirTextView>(R.id.textView_telegram1).setOnClickListener {
            presenter.onSupportTele1()
        }

        dialog.findViewById<VazirTextView>(R.id.textView_telegram2).setOnClickListener {
            presenter.onSupportTele2()
        }

        dialog.show()
    }

    enum class ClickedItemType {
        BACK,
        WEB,
        TELEGRAM,
        INSTAGRAM,
        SUPPORT
    }

    /**
     * Declares the same ten callback names that onClick and the support dialog invoke on the
     * presenter.
     */
    interface OnViewActionListener {
        fun onWeb()

        fun onInstagram()

        fun onTelegramChanel()

        fun onSupportTele1()

        fun onSupportTele2()

        fun onSupportPhone1()

        fun onSupportPhone2()

        fun onSupportPhone3()

        fun onSupportWhatsApp1()

        fun onSupportWhatsApp2()
    }
}
