package ir.talrolor.gotracker.Activity.Tracers.Setting

import android.app.Dialog

import com.ramotion.fluidslider.FluidSlider

import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R

internal class SeekBubbleListener(
        private val outer: SwitchRowClickListener,
        private val slider1: FluidSlider,
        private val total1: Int,
        private val dialog: Dialog
) : Function1<Float, Unit> {
    override fun invoke(f: Float) {
        // This shows minSeek1 plus total1 times f, truncated. With minSeek1 0, total1 20 and f
        // 0.26 it shows 5.
        slider1.bubbleText = (outer.minSeek1 + (total1 * f).toInt()).toString()

        //set textView value
        val textViewValueAndUnit1 = dialog.findViewById<VazirTextView>(R.id.textView_valueAndUnit1)
        textViewValueAndUnit1.text = (outer.minSeek1 + (total1 * f).toInt()).toString() + " " + outer.unit1
    }
}
