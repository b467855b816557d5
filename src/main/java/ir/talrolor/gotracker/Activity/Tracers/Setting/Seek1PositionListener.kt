/*
 * Updates the first slider's bubble and value label in a dialog as the slider moves, mapping its
 * fractional position onto a range that starts at minSeek1 of the shared SwitchRowClickListener.
 */
package ir.talrolor.gotracker.Activity.Tracers.Setting

import android.app.Dialog

import com.ramotion.fluidslider.FluidSlider

import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R

internal class Seek1PositionListener(private val rowListener: SwitchRowClickListener,
                                    private val slider: FluidSlider,
                                    private val total: Int,
                                    private val dialog: Dialog,
                                   ) : Function1<Float, Unit> {
    override fun invoke(seekBarPosition: Float) {
        // For example, minSeek1 10, total 50 and position 0.5 give 35, and toInt truncates 35.9 to
        // 35.
        val displayValue = (rowListener.minSeek1 + (seekBarPosition * total)).toInt().toString()
        slider.bubbleText = displayValue
        dialog.findViewById<VazirTextView>(R.id.textView_valueAndUnit1).text = "$displayValue ${rowListener.unit1}"
    }
}
