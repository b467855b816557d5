package ir.talrolor.gotracker.Activity.Tracers.Setting

import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.Spinner

import com.ramotion.fluidslider.FluidSlider

import ir.talrolor.gotracker.Activity.Tracers.Setting.TracerSettingsView.OnViewActionListener
import ir.talrolor.gotracker.R

internal class DualSeekSubmitListener(
        private val outer: SwitchRowClickListener,
        private val total1: Int,
        private val slider1: FluidSlider,
        private val total2: Int,
        private val slider2: FluidSlider,
        private val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(view: View) {
        val value1 = (outer.minSeek1 + total1 * slider1.position).toInt().toString()
        val value2 = (outer.minSeek2 + total2 * slider2.position).toInt().toString()
        (outer.settingsView.presenter as OnViewActionListener).onSendCommand(
                outer.enableActionSMS!!.replaceFirst("$", value1).replaceFirst("$$", value2)
                        .replace("RM", receiveMethodCode(outer.receiveMethods!!, dialog.findViewById<Spinner>(R.id.spinner_receive_method).selectedItemPosition)),
                if (outer.enableActionOC != null) outer.enableActionOC.replaceFirst("$", value1).replaceFirst("$$", value2)
                        .replace("RM", receiveMethodCode(outer.receiveMethods!!, dialog.findViewById<Spinner>(R.id.spinner_receive_method).selectedItemPosition)) else null,
                outer.canBeSendViaOnlineCommand,
                outer.row.findViewById<View>(R.id.imageView_switch_rtss) as ImageView,
                outer.enableActionSMS
        )
        dialog.dismiss()
    }
}
