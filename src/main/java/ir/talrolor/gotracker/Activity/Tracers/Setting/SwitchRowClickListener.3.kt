package ir.talrolor.gotracker.Activity.Tracers.Setting

import android.app.Dialog
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner

import com.ramotion.fluidslider.FluidSlider

import ir.talrolor.gotracker.CustomView.VazirMediumTextView
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R

/**
 * Handles a tap on a switch row: turns the setting off directly, or opens a two-slider dialog to
 * choose values before turning it on.
 */
internal class SwitchRowClickListener(val settingsView: TracerSettingsView,
                                      val row: View,
                                      private val disableActionSMS: String,
                                      private val disableActionOC: String?,
                                      val canBeSendViaOnlineCommand: Boolean,
                                      val enableActionSMS: String,
                                      private val title: String,
                                      private val subTitle1: String,
                                      private val subTitle2: String,
                                      private val maxSeek1: Int,
                                      val minSeek1: Int,
                                      val unit1: String,
                                      private val maxSeek2: Int,
                                      val minSeek2: Int,
                                      val m500300PlusAccMode: Boolean,
                                      val unit2: String,
                                      private val receiveMethods: IntArray?,
                                      val enableActionOC: String?
                                      ) : View.OnClickListener {
    override fun onClick(v: View) {
        val rtssImageView = row.findViewById<ImageView>(R.id.imageView_switch_rtss)
        // Tag "1" marks the switch as on, so a tap sends the disable command at once; the enable
        // template is passed along too.
        if (rtssImageView.tag.toString() == "1")
            (settingsView.presenter as TracerSettingsView.OnViewActionListener).onSendCommand(disableActionSMS,
                disableActionOC,
                canBeSendViaOnlineCommand,
                row.findViewById<ImageView>(R.id.imageView_switch_rtss),
                    enableActionSMS)

        else {
            val dialog = Dialog(settingsView.activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_tracer_settings_row_double_seek_bar)
            dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.findViewById<LinearLayout>(R.id.linearLayout_left).setOnClickListener(LeftOptionClickListener(dialog))
            dialog.findViewById<LinearLayout>(R.id.linearLayout_right).setOnClickListener(RightOptionClickListener(dialog))
            dialog.findViewById<VazirTextView>(R.id.textView_cancel).setOnClickListener(DialogCancelClickListener(dialog))
            dialog.findViewById<VazirMediumTextView>(R.id.textView_title).text = title
            dialog.findViewById<VazirTextView>(R.id.textView_subtitle1).text = subTitle1
            dialog.findViewById<VazirTextView>(R.id.textView_subtitle2).text = subTitle2
            // Slider position runs from 0 to 1 and maps to minSeek1 plus position times total1;
            // equal bounds give total1 of 0, so the value stays minSeek1.
            var total1 = maxSeek1 - minSeek1
            val slider1 = dialog.findViewById<FluidSlider>(R.id.fluidSlider1)
            slider1.positionListener = Seek1PositionListener(this, slider1, total1, dialog)
            slider1.position = 0f
            slider1.startText = "$minSeek1"
            slider1.endText = "$maxSeek1"
            // Set here so the label shows the minimum before the slider is first moved.
            dialog.findViewById<VazirTextView>(R.id.textView_valueAndUnit1).text = "$minSeek1 $unit1"
            var total2 = maxSeek2 - minSeek2
            val slider2 = dialog.findViewById<FluidSlider>(R.id.fluidSlider2)
            slider2.positionListener = Seek2PositionListener(this, slider2, total2, dialog)
            slider2.position = 0f
            slider2.startText = "$minSeek2"
            slider2.endText = "$maxSeek2"
            // In m500300PlusAccMode this label shows fixed text instead of the value, the same as
            // Seek2PositionListener.
            dialog.findViewById<VazirTextView>(R.id.textView_valueAndUnit2).text = if (m500300PlusAccMode) "اعلام خاموش و روشن" else "$minSeek2 $unit2"
            // The receive-method row appears only when receiveMethods is given, and submit then
            // gets a different listener than in the plain case.
            if (receiveMethods != null) {
                if (dialog.findViewById<LinearLayout>(R.id.linearLayout_receive_method).visibility != View.VISIBLE)
                    dialog.findViewById<LinearLayout>(R.id.linearLayout_receive_method).visibility = View.VISIBLE
                val receiveMethodArrayList = ArrayList<String>()
                // Entries always follow the order 0, 1, 2, whatever the array order; other codes
                // are dropped, and an empty array leaves the spinner empty.
                if(receiveMethods.contains(0)) {
                    receiveMethodArrayList.add("آنلاین")
                }
                if(receiveMethods.contains(1)) {
                    receiveMethodArrayList.add("آنلاین و پیامک")
                }
                if(receiveMethods.contains(2)) {
                    receiveMethodArrayList.add("آنلاین و پیامک و تماس")
                }
                val dataAdapter = ArrayAdapter(
                        settingsView.activity.applicationContext,
                        R.layout.spinner_row_item, receiveMethodArrayList
                )
                dataAdapter.setDropDownViewResource(R.layout.spinner_row_dropdown)
                val receiveMethodSpinner = dialog.findViewById<Spinner>(R.id.spinner_receive_method)
                receiveMethodSpinner.adapter = dataAdapter
                dialog.findViewById<VazirTextView>(R.id.textView_submit).setOnClickListener(SubmitWithReceiveMethodListener(this,total1, slider1,total2, slider2,dialog))
            }
            else {
                // Hidden so no receive-method choice shows when none is given.
                if (dialog.findViewById<LinearLayout>(R.id.linearLayout_receive_method).visibility == View.VISIBLE)
                    dialog.findViewById<LinearLayout>(R.id.linearLayout_receive_method).visibility = View.GONE
                dialog.findViewById<VazirTextView>(R.id.textView_submit).setOnClickListener(SendClickListener(this,total1, slider1,total2, slider2,dialog))
            }
            dialog.show()
        }
    }
}
