/*
 * A FluidSlider position callback. It turns a fraction into minSeek + (total × fraction),
 * truncated, reading minSeek and unit from the given SwitchRowSeekClickListener. It writes the
 * result to the bubble and to the value label, where a null unit prints as "null".
 */
package ir.talrolor.gotracker.Activity.Tracers.Setting

import android.app.Dialog

import com.ramotion.fluidslider.FluidSlider

import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R

internal class SwitchRowSeekListener(private val rowListener: SwitchRowSeekClickListener, private val slider: FluidSlider, private val total: Int, private val dialog: Dialog) : Function1<Float,Unit> {
    override fun invoke(position: Float) {
        slider.bubbleText="${rowListener.minSeek+(total*position).toInt()}"
        dialog.findViewById<VazirTextView>(R.id.textView_valueAndUnit).text="${rowListener.minSeek+(total*position).toInt()} ${rowListener.unit}"
    }
}
