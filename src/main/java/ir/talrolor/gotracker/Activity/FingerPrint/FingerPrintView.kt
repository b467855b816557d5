/*
 * Draws a numeric PIN pad with four entry dots and a fingerprint sign-in dialog, and reports each
 * user action to a presenter. The constructor inflates the layout, tags twelve key areas with enum
 * values and sends all their clicks through one onClick, which turns each tag into a presenter
 * call or opens the fingerprint dialog. The presenter must be set with setPresenter before the
 * first tap or scan result, because the field is lateinit. The presenter drives the dots back
 * through fillDots and clearDots. A fingerprint scan runs only while the dialog is open, and
 * success goes to the presenter.
 */
package ir.talrolor.gotracker.Activity.FingerPrint

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.ViewSwitcher
import com.github.ajalt.reprint.core.AuthenticationFailureReason
import com.github.ajalt.reprint.core.AuthenticationListener
import com.github.ajalt.reprint.core.Reprint
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R

/**
 * The Activity is kept separately from the view context because the fingerprint dialog is built on
 * it.
 */
class FingerPrintView(private val activity: Activity) : BaseView(activity), View.OnClickListener {
    /**
     * Read on every key tap and on fingerprint success, so reading it before setPresenter throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: FingerPrintPresenter

    init {
        // Inflates with this view as the parent, so the findViewById calls below search the
        // inflated layout.
        inflate(context, R.layout.activity_finger_printer, this)

        // Each key gets an enum tag so that the shared onClick can tell the keys apart by tag
        // alone.
        val linearLayout1 = findViewById<LinearLayout>(R.id.linearLayout_1)
        linearLayout1.tag = ClickedItemType.KEY_1
        val linearLayout2 = findViewById<LinearLayout>(R.id.linearLayout_2)
        linearLayout2.tag = ClickedItemType.KEY_2
        val linearLayout3 = findViewById<LinearLayout>(R.id.linearLayout_3)
        linearLayout3.tag = ClickedItemType.KEY_3
        val linearLayout4 = findViewById<LinearLayout>(R.id.linearLayout_4)
        linearLayout4.tag = ClickedItemType.KEY_4
        val linearLayout5 = findViewById<LinearLayout>(R.id.linearLayout_5)
        linearLayout5.tag = ClickedItemType.KEY_5
        val linearLayout6 = findViewById<LinearLayout>(R.id.linearLayout_6)
        linearLayout6.tag = ClickedItemType.KEY_6
        val linearLayout7 = findViewById<LinearLayout>(R.id.linearLayout_7)
        linearLayout7.tag = ClickedItemType.KEY_7
        val linearLayout8 = findViewById<LinearLayout>(R.id.linearLayout_8)
        linearLayout8.tag = ClickedItemType.KEY_8
        val linearLayout9 = findViewById<LinearLayout>(R.id.linearLayout_9)
        linearLayout9.tag = ClickedItemType.KEY_9
        val linearLayout0 = findViewById<LinearLayout>(R.id.linearLayout_0)
        linearLayout0.tag = ClickedItemType.KEY_0
        val linearLayoutClear = findViewById<LinearLayout>(R.id.linearLayout_clear)
        linearLayoutClear.tag = ClickedItemType.KEY_CLEAR
        val linearLayoutEnter = findViewById<LinearLayout>(R.id.linearLayout_enter_by_finger_printer)
        linearLayoutEnter.tag = ClickedItemType.ENTER_BY_FINGER_PRINTER

        // All twelve keys share this view as their click listener, and onClick then chooses the
        // action.
        linearLayout1.setOnClickListener(this)
        linearLayout2.setOnClickListener(this)
        linearLayout3.setOnClickListener(this)
        linearLayout4.setOnClickListener(this)
        linearLayout5.setOnClickListener(this)
        linearLayout6.setOnClickListener(this)
        linearLayout7.setOnClickListener(this)
        linearLayout8.setOnClickListener(this)
        linearLayout9.setOnClickListener(this)
        linearLayout0.setOnClickListener(this)
        linearLayoutClear.setOnClickListener(this)
        linearLayoutEnter.setOnClickListener(this)
    }

    /**
     * Call this right after construction, before the pad is shown and can be tapped.
     */
    fun setPresenter(presenter: FingerPrintPresenter) {
        this.presenter = presenter
    }

    /**
     * Used only as view tags, so the order of the values has no effect.
     */
    enum class ClickedItemType {
        KEY_1,
        KEY_2,
        KEY_3,
        KEY_4,
        KEY_5,
        KEY_6,
        KEY_7,
        KEY_8,
        KEY_9,
        KEY_0,
        KEY_CLEAR,
        ENTER_BY_FINGER_PRINTER
    }

    override fun onClick(v: View?) {
        // The cast needs a ClickedItemType tag; a view with no tag or another kind of tag makes it
        // throw. Because the when covers every enum value, it needs no else branch.
        when (v?.tag as ClickedItemType) {
            ClickedItemType.KEY_1 -> {
                // Each digit key passes its own number, for example KEY_7 gives onKeyClicked(7)
                // and KEY_0 gives onKeyClicked(0).
                presenter.onKeyClicked(1)
            }
            ClickedItemType.KEY_2 -> {
                presenter.onKeyClicked(2)
            }
            ClickedItemType.KEY_3 -> {
                presenter.onKeyClicked(3)
            }
            ClickedItemType.KEY_4 -> {
                presenter.onKeyClicked(4)
            }
            ClickedItemType.KEY_5 -> {
                presenter.onKeyClicked(5)
            }
            ClickedItemType.KEY_6 -> {
                presenter.onKeyClicked(6)
            }
            ClickedItemType.KEY_7 -> {
                presenter.onKeyClicked(7)
            }
            ClickedItemType.KEY_8 -> {
                presenter.onKeyClicked(8)
            }
            ClickedItemType.KEY_9 -> {
                presenter.onKeyClicked(9)
            }
            ClickedItemType.KEY_0 -> {
                presenter.onKeyClicked(0)
            }
            ClickedItemType.KEY_CLEAR -> {
                presenter.onClearPin()
            }
            ClickedItemType.ENTER_BY_FINGER_PRINTER -> {
                // Each tap opens a new dialog and starts a new scan.
                showEnterByFingerPrinterDialog()
            }
        }
    }

    /**
     * Names the three callbacks this view makes on its presenter: a digit key, a clear and a
     * fingerprint success.
     */
    interface OnViewActionListener {
        fun onKeyClicked(key: Int)

        fun onClearPin()

        fun onFingerPrinterSuccess()
    }

    /**
     * Child 0 of each ViewSwitcher is the empty dot and showNext moves to the filled one. Since
     * ViewSwitcher wraps past its last child, the displayedChild check keeps a second call from
     * emptying a filled dot. Positions 0 to 3 fill one dot, for example fillDots(2) fills only the
     * third. Position 4 fills all four, and any other value does nothing.
     */
    fun fillDots(position: Int) {
        if (position == 0) {
            if (findViewById<ViewSwitcher>(R.id.viewSwitcher_firstDot).displayedChild == 0) {
                findViewById<ViewSwitcher>(R.id.viewSwitcher_firstDot).showNext()
            }
        } else if (position == 1) {
            if (findViewById<ViewSwitcher>(R.id.viewSwitcher_secondDot).displayedChild == 0) {
                findViewById<ViewSwitcher>(R.id.viewSwitcher_secondDot).showNext()
            }
        } else if (position == 2) {
            if (findViewById<ViewSwitcher>(R.id.viewSwitcher_thirdDot).displayedChild == 0) {
                findViewById<ViewSwitcher>(R.id.viewSwitcher_thirdDot).showNext()
            }
        } else if (position == 3) {
            if (findViewById<ViewSwitcher>(R.id.viewSwitcher_fourthDot).displayedChild == 0) {
                findViewById<ViewSwitcher>(R.id.viewSwitcher_fourthDot).showNext()
            }
        } else if (position == 4) { // Fill all dots
            if (findViewById<ViewSwitcher>(R.id.viewSwitcher_firstDot).displayedChild == 0) {
                findViewById<ViewSwitcher>(R.id.viewSwitcher_firstDot).showNext()
            }
            if (findViewById<ViewSwitcher>(R.id.viewSwitcher_secondDot).displayedChild == 0) {
                findViewById<ViewSwitcher>(R.id.viewSwitcher_secondDot).showNext()
            }
            if (findViewById<ViewSwitcher>(R.id.viewSwitcher_thirdDot).displayedChild == 0) {
                findViewById<ViewSwitcher>(R.id.viewSwitcher_thirdDot).showNext()
            }
            if (findViewById<ViewSwitcher>(R.id.viewSwitcher_fourthDot).displayedChild == 0) {
                findViewById<ViewSwitcher>(R.id.viewSwitcher_fourthDot).showNext()
            }
        }
    }

    /**
     * Mirror of fillDots. The check for a child other than 0 stops showPrevious from wrapping an
     * empty dot back to filled. clearDots(1) empties only the second dot, 4 empties all four, and
     * other values are ignored.
     */
    fun clearDots(position: Int) {
        if (position == 0) {
            if (findViewById<ViewSwitcher>(R.id.viewSwitcher_firstDot).displayedChild != 0) {
                findViewById<ViewSwitcher>(R.id.viewSwitcher_firstDot).showPrevious()
            }
        } else if (position == 1) {
            if (findViewById<ViewSwitcher>(R.id.viewSwitcher_secondDot).displayedChild != 0) {
                findViewById<ViewSwitcher>(R.id.viewSwitcher_secondDot).showPrevious()
            }
        } else if (position == 2) {
            if (findViewById<ViewSwitcher>(R.id.viewSwitcher_thirdDot).displayedChild != 0) {
                findViewById<ViewSwitcher>(R.id.viewSwitcher_thirdDot).showPrevious()
            }
        } else if (position == 3) {
            if (findViewById<ViewSwitcher>(R.id.viewSwitcher_fourthDot).displayedChild != 0) {
                findViewById<ViewSwitcher>(R.id.viewSwitcher_fourthDot).showPrevious()
            }
        } else if (position == 4) { // Clear items
            if (findViewById<ViewSwitcher>(R.id.viewSwitcher_firstDot).displayedChild != 0) {
                findViewById<ViewSwitcher>(R.id.viewSwitcher_firstDot).showPrevious()
            }
            if (findViewById<ViewSwitcher>(R.id.viewSwitcher_secondDot).displayedChild != 0) {
                findViewById<ViewSwitcher>(R.id.viewSwitcher_secondDot).showPrevious()
            }
            if (findViewById<ViewSwitcher>(R.id.viewSwitcher_thirdDot).displayedChild != 0) {
                findViewById<ViewSwitcher>(R.id.viewSwitcher_thirdDot).showPrevious()
            }
            if (findViewById<ViewSwitcher>(R.id.viewSwitcher_fourthDot).displayedChild != 0) {
                findViewById<ViewSwitcher>(R.id.viewSwitcher_fourthDot).showPrevious()
            }
        }
    }

    fun showEnterByFingerPrinterDialog() {
        val dialog = Dialog(activity)
        // A window feature must be requested before setContentView, so this line has to come
        // first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_enter_by_finger_printer)
        // window is taken as non-null here. The dialog fills the screen width and is only as tall
        // as its content.
        dialog.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Removes the default dialog background behind the inflated layout.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // All three buttons cancel the dialog. Cancelling also dismisses it, so the dismiss
        // listener stops the scan.
        dialog.findViewById<LinearLayout>(R.id.linearLayout_left).setOnClickListener {
            dialog.cancel()
        }
        dialog.findViewById<LinearLayout>(R.id.linearLayout_right).setOnClickListener {
            dialog.cancel()
        }
        dialog.findViewById<VazirTextView>(R.id.textView_done).setOnClickListener {
            dialog.cancel()
        }
        // Scanning starts before the dialog is shown and stops when the dialog closes. Every call
        // to this method opens a new dialog and starts a new authentication.
        dialog.setOnDismissListener { Reprint.cancelAuthentication() }
        Reprint.authenticate(object : AuthenticationListener {
            // A failure only shows the invalid-finger text and leaves the dialog open. Nothing in
            // this dialog hides the text again, and the fatal flag is not checked.
            override fun onFailure(failureReason: AuthenticationFailureReason, fatal: Boolean, errorMessage: CharSequence, moduleTag: Int, errorCode: Int) {
                dialog.findViewById<VazirTextView>(R.id.textView_invalidFinger).visibility = View.VISIBLE
            }

            // The dialog closes, then success is passed to the presenter.
            override fun onSuccess(moduleTag: Int) {
                // Dismissing runs the dismiss listener, which cancels authentication once it has
                // succeeded.
                dialog.dismiss()
                presenter.onFingerPrinterSuccess()
            }
        })
        // Shown last, after the scan has started and all listeners are attached.
        dialog.show()
    }

    /** Stops a fingerprint scan still running when the screen closes. */
    fun cancelFingerPrinter() {
        // Makes the same call as the dialog's dismiss listener, so a scan can be stopped while the
        // dialog is still on screen.
        Reprint.cancelAuthentication()
    }
}
