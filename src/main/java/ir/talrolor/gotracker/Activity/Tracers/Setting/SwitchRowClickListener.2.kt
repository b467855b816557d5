package ir.talrolor.gotracker.Activity.Tracers.Setting

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner

import com.ramotion.fluidslider.FluidSlider

import ir.talrolor.gotracker.Activity.Tracers.Setting.TracerSettingsView.OnViewActionListener
import ir.talrolor.gotracker.CustomView.VazirMediumTextView
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R

internal class SwitchRowClickListener(
        private val tracerSettingsView: TracerSettingsView,
        private val row: View,
        private val disableActionSMS: String?,
        private val disableActionOC: String?,
        private val canBeSendViaOnlineCommand: Boolean,
        private val enableActionSMS: String?,
        private val title: String?,
        private val subTitle: String?,
        private val maxSeek: Int,
        private val minSeek: Int,
        private val unit: String?,
        private val receiveMethods: IntArray?,
        private val enableActionOC: String?
) : View.OnClickListener {

    override fun onClick(view: View) {
        val imageView = row.findViewById<ImageView>(R.id.imageView_switch_rtss)
        // A tag of "1" marks the switch as on, so a tap sends the disable commands with no dialog.
        if (imageView.tag.toString() == "1") { // send the disable command
            (tracerSettingsView.presenter as OnViewActionListener).onSendCommand(
                    disableActionSMS,
                    disableActionOC,
                    canBeSendViaOnlineCommand,
                    row.findViewById<View>(R.id.imageView_switch_rtss) as ImageView,
                    enableActionSMS
            )
        } else { // ask for the enable parameters
            // Throws if the view has no activity attached, so this tap must only come while it is
            // shown.
            val dialog = Dialog(tracerSettingsView.activity!!)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_tracer_settings_row_seek_bar)
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.findViewById<View>(R.id.linearLayout_left).setOnClickListener(DialogLeftClickListener(dialog))
            dialog.findViewById<View>(R.id.linearLayout_right).setOnClickListener(DialogRightClickListener(dialog))
            dialog.findViewById<View>(R.id.textView_cancel).setOnClickListener(DialogCancelListenerOne(dialog))

            //assign title and subtitle
            val textViewTitle = dialog.findViewById<VazirMediumTextView>(R.id.textView_title)
            textViewTitle.text = title
            val textViewSubTitle = dialog.findViewById<VazirTextView>(R.id.textView_subtitle)
            textViewSubTitle.text = subTitle

            //calculate range
            val total = maxSeek - minSeek

            //assign listener to seek
            val slider = dialog.findViewById<FluidSlider>(R.id.fluidSlider)
            // The value is minSeek plus total times pos, truncated. With minSeek 10, maxSeek 60
            // and pos 0.5 it shows 35, and pos 1.0 gives maxSeek.
            slider.setPositionListener { pos ->
                //set bubble value
                slider.bubbleText = (minSeek + (total * pos).toInt()).toString()

                //set textView value
                val textViewValueAndUnit = dialog.findViewById<VazirTextView>(R.id.textView_valueAndUnit)
                textViewValueAndUnit.text = (minSeek + (total * pos).toInt()).toString() + " " + unit
            }
            // The dialog always opens at minSeek, matching the default text set below.
            slider.position = 0.0f
            slider.startText = minSeek.toString()
            slider.endText = maxSeek.toString()

            //assign default value
            val textViewValueAndUnit = dialog.findViewById<VazirTextView>(R.id.textView_valueAndUnit)
            // The text is set here directly so it shows before the slider is first moved.
            textViewValueAndUnit.text = minSeek.toString() + " " + unit

            //check rm state
            if (receiveMethods != null) {
                if (dialog.findViewById<View>(R.id.linearLayout_receive_method).visibility != View.VISIBLE)
                    dialog.findViewById<View>(R.id.linearLayout_receive_method).visibility = View.VISIBLE
                val spinnerArray = ArrayList<String?>()
                // Entries are added in code order 0, 1, 2. "RM" is later replaced by the spinner
                // position, which equals the code only when every lower code is also present.
                if (receiveMethods.contains(0))
                    spinnerArray.add("\u0622\u0646\u0644\u0627\u06cc\u0646")
                if (receiveMethods.contains(1))
                    spinnerArray.add("\u0622\u0646\u0644\u0627\u06cc\u0646 \u0648 \u067e\u06cc\u0627\u0645\u06a9")
                if (receiveMethods.contains(2))
                    spinnerArray.add("\u0622\u0646\u0644\u0627\u06cc\u0646 \u0648 \u067e\u06cc\u0627\u0645\u06a9 \u0648 \u062a\u0645\u0627\u0633")

                // Spinner adapter
                val spinnerAdapter = ArrayAdapter<String?>(tracerSettingsView.activity.applicationContext, R.layout.spinner_row_item, spinnerArray)
                spinnerAdapter.setDropDownViewResource(R.layout.spinner_row_dropdown)
                val spinner = dialog.findViewById<Spinner>(R.id.spinner_receive_method)
                spinner.adapter = spinnerAdapter

                //assign submit listener
                dialog.findViewById<View>(R.id.textView_submit).setOnClickListener {
                    // Every "$" in the template takes the same truncated value, for example "$"
                    // becoming "35".
                    val value = (minSeek + total * slider.position).toInt().toString()
                    (tracerSettingsView.presenter as OnViewActionListener).onSendCommand(
                            enableActionSMS!!.replace("$", value).replace("RM", spinner.selectedItemPosition.toString()),
                            if (enableActionOC != null) enableActionOC.replace("$", value).replace("RM", spinner.selectedItemPosition.toString()) else null,
                            canBeSendViaOnlineCommand,
                            row.findViewById<View>(R.id.imageView_switch_rtss) as ImageView,
                            enableActionSMS
                    )
                    // The dialog is dismissed rather than cancelled after a send, so the cancel
                    // path stays for the cancel button only.
                    dialog.dismiss()
                }
            } else {
                // The receive method row is hidden when there are no receive methods, so no
                // spinner value goes into the command.
                if (dialog.findViewById<View>(R.id.linearLayout_receive_method).visibility == View.VISIBLE)
                    dialog.findViewById<View>(R.id.linearLayout_receive_method).visibility = View.GONE

                //assign submit listener
                dialog.findViewById<View>(R.id.textView_submit).setOnClickListener {
                    // Throws if enableActionSMS is null. The unreplaced template is still passed
                    // as the last argument.
                    val value = (minSeek + total * slider.position).toInt().toString()
                    (tracerSettingsView.presenter as OnViewActionListener).onSendCommand(
                            enableActionSMS!!.replace("$", value),
                            if (enableActionOC != null) enableActionOC.replace("$", value) else null,
                            canBeSendViaOnlineCommand,
                            row.findViewById<View>(R.id.imageView_switch_rtss) as ImageView,
                            enableActionSMS
                    )
                    dialog.dismiss()
                }
            }

            //show
            dialog.show()
        }
    }
}
