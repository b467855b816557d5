/*
 * Updates the second slider's bubble and label in a settings dialog while it moves, showing the
 * integer minSeek2 plus position times total, read from the shared SwitchRowClickListener.
 */
package ir.talrolor.gotracker.Activity.Tracers.Setting

import android.app.Dialog

import com.ramotion.fluidslider.FluidSlider

import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R

internal class Seek2PositionListener(private val rowListener: SwitchRowClickListener,
                                    private val slider: FluidSlider,
                                    private val total: Int,
                                    private val dialog: Dialog,
                                   ) : Function1<Float, Unit> {
    override fun invoke(seekBarPosition: Float) {
        // For example, minSeek2 0, total 2 and position 0.6 give 1.2, truncated to 1, which in
        // m500300PlusAccMode picks the second label.
        val displayValue = (rowListener.minSeek2 + (seekBarPosition * total)).toInt().toString()
        slider.bubbleText = displayValue
        // The bubble always shows the number, but in m500300PlusAccMode the label names the
        // option of values 0, 1 and 2, as SeekValueListener does.
        dialog.findViewById<VazirTextView>(R.id.textView_valueAndUnit2).text = if (rowListener.m500300PlusAccMode) when (displayValue) {
            "0" -> "اعلام خاموش و روشن"
            "1" -> "اعلام خاموش"
            "2" -> "اعلام روشن"
            else -> ""
        } else "$displayValue ${rowListener.unit2}"
    }
}
