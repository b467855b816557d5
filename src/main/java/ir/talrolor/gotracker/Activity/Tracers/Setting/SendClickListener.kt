package ir.talrolor.gotracker.Activity.Tracers.Setting

import android.app.Dialog
import android.view.View
import android.widget.ImageView

import com.ramotion.fluidslider.FluidSlider

import ir.talrolor.gotracker.R

internal class SendClickListener(private val rowListener: SwitchRowClickListener
                                ,private val total1: Int,
                                private val slider1: FluidSlider,
                                private val total2: Int,
                                private val slider2: FluidSlider,
                                private val dialog: Dialog,
                                ) : View.OnClickListener {
    override fun onClick(v: View) {
        val seek1Value = (rowListener.minSeek1 + (total1 * slider1.position)).toInt().toString()
        val seek2Value = (rowListener.minSeek2 + (total2 * slider2.position)).toInt().toString()
        // The first "$" placeholder takes the first slider value, "$$" the second
        rowListener.settingsView.presenter.onSendCommand(rowListener.enableActionSMS.replaceFirst("\$",seek1Value)
                .replaceFirst("\$\$",seek2Value),
                rowListener.enableActionOC?.replaceFirst("\$",seek1Value)?.replaceFirst("\$\$",seek2Value),
            rowListener.canBeSendViaOnlineCommand,rowListener.row.findViewById<ImageView>(R.id.imageView_switch_rtss),rowListener.enableActionSMS)
        dialog.dismiss()
    }
}
