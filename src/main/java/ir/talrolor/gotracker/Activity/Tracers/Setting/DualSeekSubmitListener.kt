package ir.talrolor.gotracker.Activity.Tracers.Setting

import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.Spinner

import com.ramotion.fluidslider.FluidSlider

import ir.talrolor.gotracker.R

internal class DualSeekSubmitListener(
        private val rowListener: SwitchRowClickListener,
        private val total1: Int,
        private val slider1: FluidSlider,
        private val total2: Int,
        private val slider2: FluidSlider,
        private val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(view: View) {
        val value1 = (rowListener.minSeek1 + total1 * slider1.position).toInt().toString()
        val value2 = (rowListener.minSeek2 + total2 * slider2.position).toInt().toString()
        rowListener.settingsView.presenter.onSendCommand(
                rowListener.enableActionSMS!!.replaceFirst("$", value1).replaceFirst("$$", value2)
                        .replace("RM", receiveMethodCode(rowListener.receiveMethods!!, dialog.findViewById<Spinner>(R.id.spinner_receive_method).selectedItemPosition)),
                if (rowListener.enableActionOC != null) rowListener.enableActionOC.replaceFirst("$", value1).replaceFirst("$$", value2)
                        .replace("RM", receiveMethodCode(rowListener.receiveMethods!!, dialog.findViewById<Spinner>(R.id.spinner_receive_method).selectedItemPosition)) else null,
                rowListener.canBeSendViaOnlineCommand,
                rowListener.row.findViewById<View>(R.id.imageView_switch_rtss) as ImageView,
                rowListener.enableActionSMS
        )
        dialog.dismiss()
    }
}
