/*
 * Shows the second slider's value while it moves, both in its bubble and in the dialog's value
 * label, as minSeek2 plus total2 times position, truncated to a whole number.
 */
package ir.talrolor.gotracker.Activity.Tracers.Setting

import android.app.Dialog

import com.ramotion.fluidslider.FluidSlider

import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R

internal class SeekValueListener(
        private val rowListener: SwitchRowClickListener,
        private val slider2: FluidSlider,
        private val total2: Int,
        private val dialog: Dialog
) : Function1<Float, Unit> {
    override fun invoke(position: Float) {
        slider2.bubbleText = (rowListener.minSeek2 + (total2 * position).toInt()).toString()

        //set textView value
        if (rowListener.m500300PlusAccMode) {
            val textViewValueAndUnit2 = dialog.findViewById<VazirTextView>(R.id.textView_valueAndUnit2)
            // In m500300PlusAccMode, values 0, 1 and 2 map to fixed labels and any other value
            // clears the label; minSeek2 0, total2 2 and position 0.6 give 1.
            textViewValueAndUnit2.text = when (rowListener.minSeek2 + (total2 * position).toInt()) {
                0 -> "اعلام خاموش و روشن"
                1 -> "اعلام خاموش"
                2 -> "اعلام روشن"
                else -> ""
            }
        } else {
            val textViewValueAndUnit2 = dialog.findViewById<VazirTextView>(R.id.textView_valueAndUnit2)
            // Outside that mode, the label shows the number, a space and unit2.
            textViewValueAndUnit2.text = (rowListener.minSeek2 + (total2 * position).toInt()).toString() + " " + rowListener.unit2
        }
    }
}
