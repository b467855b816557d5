/*
 * Shows a dialog with no title, a transparent background and an image that spins without end while
 * work runs, and hides it again. The constructor builds the dialog and the rotation once, and both
 * are reused. start() does nothing while the dialog is already showing, so repeated calls never
 * stack.
 */
package ir.talrolor.gotracker.CustomView

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import ir.talrolor.gotracker.R

class LoadingBar {

    private val activity: Activity
    private val dialog: Dialog

    private var rotate: RotateAnimation

    constructor(activity: Activity) {
        this.activity = activity
        dialog = Dialog(activity)

        // The pivot sits at half the view's own width and height, so the image turns about its
        // centre from 0 to 360 degrees.
        rotate = RotateAnimation(
            0f,
            360f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )

        // Android requires requestFeature before setContentView and throws if the order is
        // reversed.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_loading_bar)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)

        // One turn takes 800 ms and repeats forever at constant speed, so there is no pause where
        // each turn wraps.
        rotate.duration = 800
        rotate.repeatCount = Animation.INFINITE
        rotate.interpolator = LinearInterpolator()
    }

    fun start() {
        if (!dialog.isShowing) {
            dialog.show()
            dialog.findViewById<ImageView>(R.id.imageView).startAnimation(rotate)
        }
    }

    fun stop() {
        // The dialog is left alone while the activity is finishing, since its window is being torn
        // down.
        if (!activity.isFinishing && dialog.isShowing)
            dialog.cancel()
    }
}
