/*
 * Inflates the profile layout, fills it from Auth.profile, and turns taps into presenter calls.
 * Each clickable view carries a ClickedItemType tag, so a single onClick can dispatch by tag. The
 * password change is collected in a dialog whose submit hands the dialog and the three field
 * values to the presenter, which decides whether to close it. setPresenter must run before any tap
 * that reaches the presenter.
 */
package ir.talrolor.gotracker.Activity.Profile

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.graphics.BitmapFactory
import android.util.Base64
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import de.hdodenhof.circleimageview.CircleImageView
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirEditText
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Auth

@SuppressLint("SetTextI18n")
class ProfileView(private val activity: Activity) : BaseView(activity), View.OnClickListener {

    /**
     * ProfilePresenter implements this. onChangePassword receives the dialog so the presenter can
     * cancel it once validation succeeds.
     */
    interface OnViewActionListener {
        fun onUpdateProfile()
        fun onChangePassword(dialog: Dialog, currentPassword: String, newPassword: String, newPasswordRepeat: String)
    }

    private enum class ClickedItemType {
        BACK, UPDATE_PROFILE, UPDATE_PASSWORD
    }

    private lateinit var presenter: ProfilePresenter

    init {
        inflate(context, R.layout.activity_profile, this)
        val toolbar: View = findViewById(R.id.toolbar)
        val title: VazirTextView = toolbar.findViewById(R.id.textView_title)
        // This is a fixed title literal, and the class-level SetTextI18n suppression covers this
        // hard-coded text.
        title.text = "پروفایل کاربری"

        // The photo is a Base64 string decoded into a bitmap. Values of 4 characters or fewer are
        // skipped, and the layout's own image stays.
        if (Auth.profile?.photo != null && Auth.profile?.photo?.length!! > 4) {
            val decodedBytes = Base64.decode(Auth.profile?.photo, Base64.DEFAULT)
            val bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
            findViewById<CircleImageView>(R.id.circleImageView).setImageBitmap(bitmap)
        }
        // With no profile, these views receive null and show no text.
        findViewById<VazirTextView>(R.id.textView_name).text = Auth.profile?.name
        findViewById<VazirTextView>(R.id.textView_meliCode).text = Auth.profile?.mcode
        findViewById<VazirTextView>(R.id.textView_mobile).text = Auth.profile?.mobile

        // tag
        toolbar.findViewById<ImageView>(R.id.imageView_back).tag = ClickedItemType.BACK
        // onClick switches on these tags. A new clickable item needs both a tag here and the
        // listener below.
        findViewById<VazirTextView>(R.id.textView_profileUpdate).tag = ClickedItemType.UPDATE_PROFILE
        findViewById<VazirTextView>(R.id.textView_passwordUpdate).tag = ClickedItemType.UPDATE_PASSWORD
        // click
        toolbar.findViewById<ImageView>(R.id.imageView_back).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_profileUpdate).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_passwordUpdate).setOnClickListener(this)
    }

    fun setPresenter(presenter: ProfilePresenter) {
        this.presenter = presenter
    }

    /**
     * Back goes through activity.onBackPressed, so the host activity's override decides where to
     * navigate.
     */
    override fun onClick(v: View?) {
        when (v?.tag as ClickedItemType) {
            ClickedItemType.BACK -> {
                activity.onBackPressed()
            }
            ClickedItemType.UPDATE_PROFILE -> {
                presenter.onUpdateProfile()
            }
            ClickedItemType.UPDATE_PASSWORD -> {
                showChangePasswordDialog()
            }
        }
    }

    /**
     * A fresh dialog is built on each tap. Its window is stretched to full width with a
     * transparent background so the layout's own shape shows.
     */
    private fun showChangePasswordDialog() {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_change_password)
        dialog.window!!.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        // Taps on either side area or on cancel dismiss the dialog without contacting the
        // presenter.
        dialog.findViewById<LinearLayout>(R.id.linearLayout_left).setOnClickListener {
            dialog.cancel()
        }
        dialog.findViewById<LinearLayout>(R.id.linearLayout_right).setOnClickListener {
            dialog.cancel()
        }
        dialog.findViewById<VazirTextView>(R.id.textView_cancel).setOnClickListener {
            dialog.cancel()
        }
        // Submit does not close the dialog itself. The presenter cancels it only when validation
        // passes.
        dialog.findViewById<VazirTextView>(R.id.textView_submit).setOnClickListener {
            val currentPassword = dialog.findViewById<VazirEditText>(R.id.editText_currentPassword).text.toString()
            val newPassword = dialog.findViewById<VazirEditText>(R.id.editText_newPassword).text.toString()
            val newPasswordRepeat = dialog.findViewById<VazirEditText>(R.id.editText_newPasswordRepeat).text.toString()
            presenter.onChangePassword(dialog, currentPassword, newPassword, newPasswordRepeat)
        }

        dialog.show()
    }
}
