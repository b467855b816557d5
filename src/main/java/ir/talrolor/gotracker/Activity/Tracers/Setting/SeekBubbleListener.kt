package ir.talrolor.gotracker.Activity.Tracers.Setting

import android.app.Dialog

import com.ramotion.fluidslider.FluidSlider

import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R

internal class SeekBubbleListener(
        private val rowListener: SwitchRowClickListener,
        private val slider1: FluidSlider,
        private val total1: Int,
        private val dialog: Dialog
) : Function1<Float, Unit> {
    override fun invoke(position: Float) {
        // This shows minSeek1 plus total1 times position, truncated. With minSeek1 0, total1 20
        // and position 0.26 it shows 5.
        slider1.bubbleText = (rowListener.minSeek1 + (total1 * position).toInt()).toString()

        //set textView value
        val textViewValueAndUnit1 = dialog.findViewById<VazirTextView>(R.id.textView_valueAndUnit1)
        textViewValueAndUnit1.text = (rowListener.minSeek1 + (total1 * position).toInt()).toString() + " " + rowListener.unit1
    }
}
