/*
 * Shows a dialog where the user picks an integer between minSeek and maxSeek on a FluidSlider,
 * then sends this row's command through the settings view's presenter. The slider's position
 * listener keeps the bubble and the value label in step with the slider fraction. The submit
 * button turns the final fraction into an integer, puts it into both command templates and closes
 * the dialog.
 */
package ir.talrolor.gotracker.Activity.Tracers.Setting

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout

import com.ramotion.fluidslider.FluidSlider

import ir.talrolor.gotracker.CustomView.VazirMediumTextView
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R

internal class SeekBarRowClickListener(private val settingsView: TracerSettingsView, private val title: String, private val subTitle: String, private val maxSeek: Int, private val minSeek: Int, private val unit: String, private val actionSMS: String, private val actionOC: String?, private val canBeSendViaOnlineCommand: Boolean) : View.OnClickListener {
    override fun onClick(view: View?) {
        val dialog=Dialog(settingsView.activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_tracer_settings_row_seek_bar)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.findViewById<LinearLayout>(R.id.linearLayout_left).setOnClickListener(DialogCancelClickListener(dialog))
        dialog.findViewById<LinearLayout>(R.id.linearLayout_right).setOnClickListener(DialogCancelClickListener(dialog))
        dialog.findViewById<VazirTextView>(R.id.textView_cancel).setOnClickListener(DialogCancelClickListener(dialog))
        val receiveMethodLayout=dialog.findViewById<LinearLayout>(R.id.linearLayout_receive_method)
        // This row has no receive method, so the receive-method section of the layout stays
        // hidden. The layout is the same one SwitchRowSeekClickListener uses and shows.
        receiveMethodLayout.visibility=View.GONE
        dialog.findViewById<VazirMediumTextView>(R.id.textView_title).text=title
        dialog.findViewById<VazirTextView>(R.id.textView_subtitle).text=subTitle
        // The slider reports a fraction from 0 to 1, and the value is minSeek + (total ×
        // fraction), truncated. For example, minSeek 10, maxSeek 60 and fraction 0.5 give total 50
        // and a value of 35.
        val total=maxSeek-minSeek
        val slider=dialog.findViewById<FluidSlider>(R.id.fluidSlider)
        slider.positionListener={
            slider.bubbleText="${minSeek+(total*it).toInt()}"
            dialog.findViewById<VazirTextView>(R.id.textView_valueAndUnit).text="${minSeek+(total*it).toInt()} $unit"
        }
        // The value label is set below directly to minSeek, so the dialog shows the minimum from
        // the start, whether or not setting the position calls the listener.
        slider.position=0f
        slider.startText="$minSeek"
        slider.endText="$maxSeek"
        dialog.findViewById<VazirTextView>(R.id.textView_valueAndUnit).text="$minSeek $unit"
        dialog.findViewById<VazirTextView>(R.id.textView_submit).setOnClickListener {
            // "$" in the command templates is replaced by the chosen value
            val value="${(minSeek+(total*slider.position)).toInt()}"
            // Each "$" in a template is replaced. A null actionOC stays null. The two trailing
            // arguments are null here, while the switch rows pass the switch image and the enable
            // SMS template.
            settingsView.presenter.onSendCommand(actionSMS.replace("$",value), actionOC?.replace("$",value),canBeSendViaOnlineCommand,null,null)
            dialog.dismiss()
        }
        dialog.show()
    }
}
