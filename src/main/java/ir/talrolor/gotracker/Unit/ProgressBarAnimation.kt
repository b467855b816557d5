/*
 * Android calls applyTransformation on each frame with the interpolated time. Each call writes
 * straight to the bar instead of changing the view's Transformation.
 */
package ir.talrolor.gotracker.Unit

import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ProgressBar

/**
 * Moves the progress of a ProgressBar from one value to another over the animation's duration.
 */
class ProgressBarAnimation(private val progressBar: ProgressBar, private val from: Float, private val to: Float) : Animation() {

    override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
        super.applyTransformation(interpolatedTime, t)
        // This is a linear mix. For example, going from 20 to 80 at time 0.5 gives 50. toInt
        // truncates, so a value of 49.9 shows as 49.
        val value = from + (to - from) * interpolatedTime
        progressBar.progress = value.toInt()
    }
}
