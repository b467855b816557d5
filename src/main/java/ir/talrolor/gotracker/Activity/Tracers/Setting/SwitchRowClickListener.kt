/*
 * Handles taps on settings rows that act as on/off switches. A row's state is the tag of its
 * imageView_switch_rtss image, and "1" means on. A tap on a row that is on sends the disable
 * command at once. A tap on a row that is off either sends the enable command directly or first
 * opens a dialog to collect a receive method, one slider value or two slider values. The collected
 * values replace placeholders in the enable templates: "$" takes a slider value and "RM" takes the
 * code from receiveMethodCode. The shown paths send through settingsView.presenter.onSendCommand,
 * passing the switch image and the enable SMS template.
 */
package ir.talrolor.gotracker.Activity.Tracers.Setting

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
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
 * The receive-method code that "RM" in a command template takes for a spinner position: the
 * spinners list the codes 0, 1 and 2 that receiveMethods holds, in that order.
 */
internal fun receiveMethodCode(receiveMethods: IntArray, position: Int) = (0..2).filter { receiveMethods.contains(it) }[position].toString()

/**
 * A tap on a row that is on sends the disable templates. A row that is off with receiveMethods
 * opens a receive-method dialog. A row that is off without receiveMethods sends the enable
 * templates unchanged.
 */
internal class SwitchRowReceiveMethodClickListener(val settingsView: TracerSettingsView, private val row: View?, private val disableActionSMS: String, private val disableActionOC: String?, private val canBeSendViaOnlineCommand: Boolean, private val enableActionSMS: String, private val receiveMethods: IntArray?, private val title: String, private val enableActionOC: String?) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The tag is compared as a string. Any other tag counts as off, and that includes a null
        // tag, whose toString() is "null".
        val enabled = row!!.findViewById<ImageView>(R.id.imageView_switch_rtss).tag.toString() == "1"
        if (enabled) {
            settingsView.presenter.onSendCommand(disableActionSMS, disableActionOC,canBeSendViaOnlineCommand,row.findViewById<ImageView>(R.id.imageView_switch_rtss), enableActionSMS)
        } else if (receiveMethods != null) {
            val dialog=Dialog(settingsView.activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_tracer_settings_receive_method)
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.findViewById<LinearLayout>(R.id.linearLayout_left_tsrm).setOnClickListener(DialogCancelClickListener(dialog))
            dialog.findViewById<LinearLayout>(R.id.linearLayout_right_tsrm).setOnClickListener(DialogCancelClickListener(dialog))
            dialog.findViewById<VazirTextView>(R.id.textView_cancel_tsrm).setOnClickListener(DialogCancelClickListener(dialog))
            dialog.findViewById<VazirMediumTextView>(R.id.textView_title_tsrm).text=title
            // Labels are added in code order 0, 1, 2, so a spinner position maps back through
            // receiveMethodCode. For example, receiveMethods [2, 0] lists codes 0 and 2, and
            // position 1 gives "2". A code that appears twice in receiveMethods still adds only
            // one label.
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
            val adapter = ArrayAdapter(settingsView.activity.applicationContext, R.layout.spinner_row_item,list)
            adapter.setDropDownViewResource(R.layout.spinner_row_dropdown)
            val spinner=dialog.findViewById<Spinner>(R.id.spinner_receive_method_tsrm)
            spinner.adapter=adapter
            // The spinner position is read at submit time, and the same position is used for both
            // templates. A null enableActionOC stays null. Every "RM" in a template is replaced.
            dialog.findViewById<VazirTextView>(R.id.textView_submit_tsrm).setOnClickListener {
                // "RM" in the command templates is replaced by the selected receive method's code
                settingsView.presenter.onSendCommand(enableActionSMS.replace("RM", receiveMethodCode(receiveMethods, spinner.selectedItemPosition)),enableActionOC?.replace("RM", receiveMethodCode(receiveMethods, spinner.selectedItemPosition)),canBeSendViaOnlineCommand,row.findViewById<ImageView>(R.id.imageView_switch_rtss), enableActionSMS)
                dialog.dismiss()
            }
            dialog.show()
        } else {
            // No dialog opens on this path, so any "RM" left in the templates is sent as is.
            settingsView.presenter.onSendCommand(enableActionSMS, enableActionOC,canBeSendViaOnlineCommand,row.findViewById<ImageView>(R.id.imageView_switch_rtss), enableActionSMS)
        }
    }
}

/**
 * Works like SwitchRowReceiveMethodClickListener. The difference is that a row that is off always
 * opens the single-slider dialog, and the receive-method spinner appears inside that dialog only
 * when receiveMethods is not null. minSeek and unit are public because SwitchRowSeekListener reads
 * them.
 */
internal class SwitchRowSeekClickListener(
        private val tracerSettingsView: TracerSettingsView,
        private val row: View,
        private val disableActionSMS: String,
        private val disableActionOC: String?,
        private val canBeSendViaOnlineCommand: Boolean,
        private val enableActionSMS: String?,
        private val title: String?,
        private val subTitle: String?,
        private val maxSeek: Int,
        val minSeek: Int,
        val unit: String?,
        private val receiveMethods: IntArray?,
        private val enableActionOC: String?
) : View.OnClickListener {

    override fun onClick(view: View) {
        val imageView = row.findViewById<ImageView>(R.id.imageView_switch_rtss)
        // The tag is compared as a string, so a null tag counts as off.
        if (imageView.tag.toString() == "1") { // send the disable command
            tracerSettingsView.presenter.onSendCommand(
                    disableActionSMS,
                    disableActionOC,
                    canBeSendViaOnlineCommand,
                    row.findViewById<View>(R.id.imageView_switch_rtss) as ImageView,
                    enableActionSMS
            )
        } else { // ask for the enable parameters
            val dialog = Dialog(tracerSettingsView.activity!!)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_tracer_settings_row_seek_bar)
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.findViewById<View>(R.id.linearLayout_left).setOnClickListener(DialogCancelClickListener(dialog))
            dialog.findViewById<View>(R.id.linearLayout_right).setOnClickListener(DialogCancelClickListener(dialog))
            dialog.findViewById<View>(R.id.textView_cancel).setOnClickListener(DialogCancelClickListener(dialog))

            //assign title and subtitle
            val textViewTitle = dialog.findViewById<VazirMediumTextView>(R.id.textView_title)
            textViewTitle.text = title
            val textViewSubTitle = dialog.findViewById<VazirTextView>(R.id.textView_subtitle)
            textViewSubTitle.text = subTitle

            //calculate range
            val total = maxSeek - minSeek

            //assign listener to seek
            val slider = dialog.findViewById<FluidSlider>(R.id.fluidSlider)
            // The value is minSeek + (total × pos), truncated. For example, minSeek 5 and maxSeek
            // 25 give total 20, and pos 0.33 gives 6.6 → 6, so the label shows 11 and the unit.
            slider.positionListener = { pos ->
                //set bubble value
                slider.bubbleText = (minSeek + (total * pos).toInt()).toString()

                //set textView value
                val textViewValueAndUnit = dialog.findViewById<VazirTextView>(R.id.textView_valueAndUnit)
                textViewValueAndUnit.text = (minSeek + (total * pos).toInt()).toString() + " " + unit
            }
            slider.position = 0.0f
            slider.startText = minSeek.toString()
            slider.endText = maxSeek.toString()

            //assign default value
            val textViewValueAndUnit = dialog.findViewById<VazirTextView>(R.id.textView_valueAndUnit)
            textViewValueAndUnit.text = minSeek.toString() + " " + unit

            //check rm state
            if (receiveMethods != null) {
                // This layout is shared with SeekBarRowClickListener, which hides the section.
                // Here the section is forced visible when receiveMethods is given, and the else
                // branch hides it.
                if (dialog.findViewById<View>(R.id.linearLayout_receive_method).visibility != View.VISIBLE)
                    dialog.findViewById<View>(R.id.linearLayout_receive_method).visibility = View.VISIBLE
                val spinnerArray = ArrayList<String?>()
                // Entries are added in code order 0, 1, 2. "RM" is later replaced by the code of
                // the spinner's entry.
                if (receiveMethods.contains(0))
                    spinnerArray.add("\u0622\u0646\u0644\u0627\u06cc\u0646")
                if (receiveMethods.contains(1))
                    spinnerArray.add("\u0622\u0646\u0644\u0627\u06cc\u0646 \u0648 \u067e\u06cc\u0627\u0645\u06a9")
                if (receiveMethods.contains(2))
                    spinnerArray.add("\u0622\u0646\u0644\u0627\u06cc\u0646 \u0648 \u067e\u06cc\u0627\u0645\u06a9 \u0648 \u062a\u0645\u0627\u0633")

                // Spinner adapter
                val spinnerAdapter = ArrayAdapter<String?>(tracerSettingsView.activity.applicationContext, R.layout.spinner_row_item, spinnerArray)
                spinnerAdapter.setDropDownViewResource(R.layout.spinner_row_dropdown)
                // The spinner's positions follow spinnerArray, which receiveMethodCode relies on
                // to map a position back to a code.
                val spinner = dialog.findViewById<Spinner>(R.id.spinner_receive_method)
                spinner.adapter = spinnerAdapter

                //assign submit listener
                dialog.findViewById<View>(R.id.textView_submit).setOnClickListener {
                    // The value comes from the slider position at the moment of submit. "$" is
                    // replaced before "RM", and each replace covers every occurrence.
                    // enableActionSMS is asserted non-null, so this path needs an enable template.
                    val value = (minSeek + total * slider.position).toInt().toString()
                    tracerSettingsView.presenter.onSendCommand(
                            enableActionSMS!!.replace("$", value).replace("RM", receiveMethodCode(receiveMethods, spinner.selectedItemPosition)),
                            if (enableActionOC != null) enableActionOC.replace("$", value).replace("RM", receiveMethodCode(receiveMethods, spinner.selectedItemPosition)) else null,
                            canBeSendViaOnlineCommand,
                            row.findViewById<View>(R.id.imageView_switch_rtss) as ImageView,
                            enableActionSMS
                    )
                    dialog.dismiss()
                }
            } else {
                if (dialog.findViewById<View>(R.id.linearLayout_receive_method).visibility == View.VISIBLE)
                    dialog.findViewById<View>(R.id.linearLayout_receive_method).visibility = View.GONE

                //assign submit listener
                dialog.findViewById<View>(R.id.textView_submit).setOnClickListener {
                    // No spinner on this path, so only "$" is replaced and any "RM" in the
                    // templates is sent as is.
                    val value = (minSeek + total * slider.position).toInt().toString()
                    tracerSettingsView.presenter.onSendCommand(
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

/**
 * A tap on a row that is off opens a two-slider dialog. Its slider listeners and its submit
 * handler are separate classes, each built with this listener, the two ranges, the two sliders and
 * the dialog. Because of that, the row's enable settings (minSeek1, unit1, minSeek2, unit2,
 * m500300PlusAccMode, receiveMethods, the enable templates) are left non-private. The submit
 * handler chosen depends on whether receiveMethods is given.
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
                                      val receiveMethods: IntArray?,
                                      val enableActionOC: String?
                                      ) : View.OnClickListener {
    override fun onClick(v: View) {
        val rtssImageView = row.findViewById<ImageView>(R.id.imageView_switch_rtss)
        // The tag is compared as a string, so a null tag or any value other than "1" opens the
        // dialog.
        if (rtssImageView.tag.toString() == "1")
            settingsView.presenter.onSendCommand(disableActionSMS,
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
            dialog.findViewById<LinearLayout>(R.id.linearLayout_left).setOnClickListener(DialogCancelClickListener(dialog))
            dialog.findViewById<LinearLayout>(R.id.linearLayout_right).setOnClickListener(DialogCancelClickListener(dialog))
            dialog.findViewById<VazirTextView>(R.id.textView_cancel).setOnClickListener(DialogCancelClickListener(dialog))
            dialog.findViewById<VazirMediumTextView>(R.id.textView_title).text = title
            dialog.findViewById<VazirTextView>(R.id.textView_subtitle1).text = subTitle1
            dialog.findViewById<VazirTextView>(R.id.textView_subtitle2).text = subTitle2
            // Each slider has its own range. For example, minSeek1 0 and maxSeek1 100 give total1
            // 100. The totals are Ints passed by value to the helpers, so a later change to them
            // here would not reach the helpers.
            var total1 = maxSeek1 - minSeek1
            val slider1 = dialog.findViewById<FluidSlider>(R.id.fluidSlider1)
            slider1.positionListener = Seek1PositionListener(this, slider1, total1, dialog)
            slider1.position = 0f
            slider1.startText = "$minSeek1"
            slider1.endText = "$maxSeek1"
            // The default label is set directly, in the same form the single-slider dialogs use:
            // the minimum value, a space, then the unit.
            dialog.findViewById<VazirTextView>(R.id.textView_valueAndUnit1).text = "$minSeek1 $unit1"
            var total2 = maxSeek2 - minSeek2
            val slider2 = dialog.findViewById<FluidSlider>(R.id.fluidSlider2)
            slider2.positionListener = SeekValueListener(this, slider2, total2, dialog)
            slider2.position = 0f
            slider2.startText = "$minSeek2"
            slider2.endText = "$maxSeek2"
            // In m500300PlusAccMode this label shows the text for value 0 instead of the value, as
            // SeekValueListener does.
            dialog.findViewById<VazirTextView>(R.id.textView_valueAndUnit2).text = if (m500300PlusAccMode) "اعلام خاموش و روشن" else "$minSeek2 $unit2"
            // The receive-method section is shown only when receiveMethods is given and hidden
            // otherwise. Only the shown case gets a spinner adapter.
            if (receiveMethods != null) {
                if (dialog.findViewById<LinearLayout>(R.id.linearLayout_receive_method).visibility != View.VISIBLE)
                    dialog.findViewById<LinearLayout>(R.id.linearLayout_receive_method).visibility = View.VISIBLE
                // Labels are added in code order 0, 1, 2, the order that receiveMethodCode assumes
                // when it maps a spinner position back to a code.
                val receiveMethodArrayList = ArrayList<String>()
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
                // DualSeekSubmitListener gets the dialog rather than the spinner, which is found
                // in the dialog under spinner_receive_method.
                dialog.findViewById<VazirTextView>(R.id.textView_submit).setOnClickListener(DualSeekSubmitListener(this,total1, slider1,total2, slider2,dialog))
            }
            else {
                if (dialog.findViewById<LinearLayout>(R.id.linearLayout_receive_method).visibility == View.VISIBLE)
                    dialog.findViewById<LinearLayout>(R.id.linearLayout_receive_method).visibility = View.GONE
                // Without receiveMethods, the submit button gets SendClickListener, built from the
                // same arguments.
                dialog.findViewById<VazirTextView>(R.id.textView_submit).setOnClickListener(SendClickListener(this,total1, slider1,total2, slider2,dialog))
            }
            dialog.show()
        }
    }
}
