/*
 * Builds the splash screen's UI from `activity_splash`: a progress image that spins continuously,
 * a try-again panel, and an update dialog. User actions go to `SplashPresenter` through the
 * `OnViewActionListener` methods. The presenter arrives through `setPresenter` after construction,
 * so any click before that call would fail on the uninitialized lateinit field.
 * `initProgressBarManager` keeps exactly one of the spinner and try-again panels visible.
 */
package ir.talrolor.gotracker.Activity.Splash

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.DataModel.InitResponse
import ir.talrolor.gotracker.R

class SplashView(private val activity: Activity) : BaseView(activity), View.OnClickListener {


    /**
     * Only the try-again panel is registered with this listener, so every click means retry.
     */
    override fun onClick(v: View?) {

        presenter.onTryAgain()

    }

    /**
     * Turns a full circle about the view's own centre, because both pivots are 0.5 relative to
     * self.
     */
    private var rotate = RotateAnimation(
        0f,
        360f,
        Animation.RELATIVE_TO_SELF,
        0.5f,
        Animation.RELATIVE_TO_SELF,
        0.5f
    )

    interface OnViewActionListener {
        fun onTryAgain()
        fun onUpdate(url: String)
        fun onSkipUpdate()
    }

    init {
        LinearLayout.inflate(context, R.layout.activity_splash, this)
        (findViewById<View>(R.id.linearLayout_tryAgain) as LinearLayout).setOnClickListener(this)

        // 800 ms per turn, repeating forever with linear timing, so the speed stays constant.
        rotate.duration = 800
        rotate.repeatCount = Animation.INFINITE
        rotate.interpolator = LinearInterpolator()
        (findViewById<View>(R.id.imageView_progressBar) as ImageView).startAnimation(rotate)


    }


    private lateinit var presenter: SplashPresenter

    fun setPresenter(presenter: SplashPresenter) {
        this.presenter = presenter
    }

    /**
     * Shows the server's update message. Submit asks the presenter to open the update URL without
     * closing the dialog.
     */
    fun showUpdateDialog(androidData: InitResponse.Data.Android) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_update)

        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val textViewMessage = dialog.findViewById<VazirTextView>(R.id.textView_message)
        textViewMessage.text = androidData.updateMessage
        // With force 1 the dialog cannot be dismissed, so the user can only update. With force 0
        // it adds cancel controls. Any other value still allows back or outside cancellation but
        // shows no cancel button.
        dialog.setCancelable(androidData.force != 1)
        if (androidData.force == 0) {
            val textViewCancel = dialog.findViewById<View>(R.id.textView_cancel) as VazirTextView
            textViewCancel.visibility = View.VISIBLE
            (dialog.findViewById<View>(R.id.linearLayout_left) as LinearLayout).setOnClickListener { dialog.cancel() }
            (dialog.findViewById<View>(R.id.linearLayout_right) as LinearLayout).setOnClickListener { dialog.cancel() }
            (dialog.findViewById<View>(R.id.textView_cancel) as VazirTextView).setOnClickListener { dialog.cancel() }
        }
        (dialog.findViewById<View>(R.id.textView_submit) as VazirTextView).setOnClickListener { presenter.onUpdate(androidData.url) }

        dialog.show()
        // Every kind of cancellation, whether from a button, back or an outside touch, goes to
        // `onSkipUpdate`, which continues the login flow.
        dialog.setOnCancelListener { presenter.onSkipUpdate() }
    }


    /**
     * `true` shows the spinner and hides try-again, and `false` does the reverse.
     */
    fun initProgressBarManager(show: Boolean) {
        if (show) {
            (findViewById<View>(R.id.linearLayout_tryAgain) as LinearLayout).visibility = View.GONE
            (findViewById<View>(R.id.linearLayout_progressBar) as LinearLayout).visibility = View.VISIBLE
        } else {
            (findViewById<View>(R.id.linearLayout_progressBar) as LinearLayout).visibility = View.GONE
            (findViewById<View>(R.id.linearLayout_tryAgain) as LinearLayout).visibility = View.VISIBLE

        }
    }

}
