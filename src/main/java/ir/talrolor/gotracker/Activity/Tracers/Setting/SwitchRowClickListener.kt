package ir.talrolor.gotracker.Activity.Tracers.Setting

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner

import ir.talrolor.gotracker.CustomView.VazirMediumTextView
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R

/**
 * Click handler for an on/off setting row; the switch image's tag holds its current state.
 */
internal class SwitchRowClickListener(val outer: TracerSettingsView, private val row: View?, private val disableActionSMS: String, private val disableActionOC: String?, private val canBeSendViaOnlineCommand: Boolean, private val enableActionSMS: String, private val receiveMethods: IntArray?, private val title: String, private val enableActionOC: String?) : View.OnClickListener {
    override fun onClick(p0: View?) {
        // Tag "1" means enabled, so a click sends the disable commands; a null row throws here.
        val e = row!!.findViewById<ImageView>(R.id.imageView_switch_rtss).tag.toString() == "1"
        if (e) {
            (outer.presenter as TracerSettingsView.OnViewActionListener).onSendCommand(disableActionSMS, disableActionOC,canBeSendViaOnlineCommand,row.findViewById<ImageView>(R.id.imageView_switch_rtss), enableActionSMS)
        } else if (receiveMethods != null) {
            // When receive methods are given, enabling first asks which one to use in a dialog.
            val d=Dialog(outer.activity)
            d.requestWindowFeature(Window.FEATURE_NO_TITLE)
            d.setContentView(R.layout.dialog_tracer_settings_receive_method)
            d.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            d.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            d.findViewById<LinearLayout>(R.id.linearLayout_left_tsrm).setOnClickListener(SwitchRowCancelListener1(d))
            d.findViewById<LinearLayout>(R.id.linearLayout_right_tsrm).setOnClickListener(SwitchRowCancelListener2(d))
            d.findViewById<VazirTextView>(R.id.textView_cancel_tsrm).setOnClickListener(SwitchRowCancelListener3(d))
            d.findViewById<VazirMediumTextView>(R.id.textView_title_tsrm).text=title
            // Entries are added in code order 0, 1, 2, and only for codes present in
            // receiveMethods.
            val list= arrayListOf<String>()
            if(receiveMethods.contains(0)){
                list.add("آنلاین")
            }
            if(receiveMethods.contains(1)){
                list.add("آنلاین و پیامک")
            }
            if(receiveMethods.contains(2)){
                list.add("آنلاین و پیامک و تماس")
            }
            // The adapter uses the application context, so its views do not hold the activity.
            val adapter = ArrayAdapter(outer.activity.applicationContext, R.layout.spinner_row_item,list)
            adapter.setDropDownViewResource(R.layout.spinner_row_dropdown)
            val spinner=d.findViewById<Spinner>(R.id.spinner_receive_method_tsrm)
            spinner.adapter=adapter
            // The switch image and enable template are passed along with the command.
            d.findViewById<VazirTextView>(R.id.textView_submit_tsrm).setOnClickListener {
                // "RM" in the command templates is replaced by the selected receive method index
                (outer.presenter as TracerSettingsView.OnViewActionListener).onSendCommand(enableActionSMS.replace("RM", spinner.selectedItemPosition.toString()),enableActionOC?.replace("RM", spinner.selectedItemPosition.toString()),canBeSendViaOnlineCommand,row.findViewById<ImageView>(R.id.imageView_switch_rtss), enableActionSMS)
                d.dismiss()
            }
            d.show()
        } else {
            (outer.presenter as TracerSettingsView.OnViewActionListener).onSendCommand(enableActionSMS, enableActionOC,canBeSendViaOnlineCommand,row.findViewById<ImageView>(R.id.imageView_switch_rtss), enableActionSMS)
        }
    }
}
