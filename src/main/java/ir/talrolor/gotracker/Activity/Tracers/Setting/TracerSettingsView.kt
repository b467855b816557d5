/*
 * Builds the tracer settings screen: a toolbar with a back button, two tabs, and a vertical list
 * of rows that the create methods append to linearLayout_tracerSettingsRoot. A tap on any row goes
 * to TracerSettingsPresenter along with the row's SMS template, its optional online-command
 * template and the flag saying whether it may be sent online. Switch rows also hand over their
 * ImageView, whose image and "1"/"0" tag are changed later only by toggleSwitch. A tab tap reaches
 * the presenter only when it changes tracerSettingMode, and the tabs are then restyled. Rows are
 * only ever appended, so removeTracerSettingsRootChildren is the only way to empty the list.
 */
package ir.talrolor.gotracker.Activity.Tracers.Setting

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirEditText
import ir.talrolor.gotracker.CustomView.VazirLightTextView
import ir.talrolor.gotracker.CustomView.VazirMediumTextView
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R
import kotlinx.android.synthetic.main.activity_tracer_settings.view.*
import kotlinx.android.synthetic.main.row_tracer_settings_button.view.*
import kotlinx.android.synthetic.main.row_tracer_settings_switch.view.*

class TracerSettingsView(internal val activity: Activity, tracerTitle: String) : BaseView(activity), View.OnClickListener {

    // setPresenter must be called before any row or tab is clicked, or reading this throws.
    internal lateinit var presenter: TracerSettingsPresenter
    // Tracks the selected tab. It starts as ALARM_SETTING, so a first tap on the alarm tab does
    // nothing. Only ALARM_SETTING and TRACER_SETTING are ever stored here; BACK is used only as a
    // click tag.
    var tracerSettingMode = ClickedItemType.ALARM_SETTING

    // These values are stored as view tags, and onClick uses them to tell the three clickable
    // views apart.
    enum class ClickedItemType {
        BACK, ALARM_SETTING, TRACER_SETTING
    }

    init {
        // The layout is inflated into this view itself, so the synthetic properties used below
        // (toolbar, the tab views, linearLayout_tracerSettingsRoot) resolve against it.
        LinearLayout.inflate(context, R.layout.activity_tracer_settings, this)

        // The title is a fixed prefix followed by the tracer's title as passed in.
        toolbar.findViewById<VazirTextView>(R.id.textView_title).text = "تنظیمات $tracerTitle"

        initViews()
    }

    private fun initViews() {
        // Each tag must be set before its listener can fire, because onClick reads nothing but the
        // tag.
        toolbar.findViewById<ImageView>(R.id.imageView_back).tag = ClickedItemType.BACK
        textView_alarmSetting.tag = ClickedItemType.ALARM_SETTING
        textView_tracerSetting.tag = ClickedItemType.TRACER_SETTING

        toolbar.findViewById<ImageView>(R.id.imageView_back).setOnClickListener(this)
        textView_alarmSetting.setOnClickListener(this)
        textView_tracerSetting.setOnClickListener(this)
    }

    // Needs to run before any listener fires; each row and tab handler reads the lateinit
    // presenter.
    fun setPresenter(presenter: TracerSettingsPresenter) {
        this.presenter = presenter
    }

    override fun onClick(v: View?) {
        // The branch is picked from the tag set in initViews, so this works only for views that
        // were given a ClickedItemType tag.
        when (v?.tag as ClickedItemType) {
            ClickedItemType.BACK -> activity.onBackPressed()
            ClickedItemType.ALARM_SETTING -> {
                // Repeated taps on the tab that is already active are ignored, so the presenter is
                // told only when the mode really changes. The mode is updated before the tabs are
                // restyled because changeTracerSettingModeView reads it.
                if (tracerSettingMode != ClickedItemType.ALARM_SETTING) {
                    presenter.onAlarmSettingClicked()
                    tracerSettingMode = ClickedItemType.ALARM_SETTING
                    changeTracerSettingModeView()
                }
            }

            ClickedItemType.TRACER_SETTING -> {
                if (tracerSettingMode != ClickedItemType.TRACER_SETTING) {
                    presenter.onTracerSettingClicked()
                    tracerSettingMode = ClickedItemType.TRACER_SETTING
                    changeTracerSettingModeView()
                }
            }
        }
    }

    // Builds a plain on/off row. When receiveMethods is given, turning the switch on goes through
    // the receive-methods dialog instead of sending at once. Turning it off always sends the
    // disable command directly.
    fun createTracerSettingsSwitchRow(
        title: String,
        enableActionSMS: String,
        disableActionSMS: String,
        enableActionOC: String?,
        disableActionOC: String?,
        canBeSendViaOnlineCommand: Boolean,
        status: Boolean,
        receiveMethods: IntArray? = null
    ) {
        // The row is inflated without a parent and attached at the end, so rows show in the order
        // these methods are called.
        val view = LinearLayout.inflate(context, R.layout.row_tracer_settings_switch, null)

        view.textView_title_rtss.text = title

        if (status) {
            view.imageView_switch_rtss.setImageResource(R.drawable.icon_toggle_on)
            // A tag of "1" marks the switch as on. When status is false the tag keeps the layout's
            // "0", so it reads as off.
            view.imageView_switch_rtss.tag = "1"
        }

        view.imageView_switch_rtss.setOnClickListener {
            val imageViewSwitch = view.imageView_switch_rtss
            // Tapping does not flip the image here. The switch and the enable template its state is
            // saved under are handed to the presenter, and toggleSwitch is the only place in this
            // class that changes the image after creation.
            if (imageViewSwitch.tag.toString() == "1") {
                presenter.onSendCommand(disableActionSMS, disableActionOC, canBeSendViaOnlineCommand, imageViewSwitch, enableActionSMS)
            } else {
                // With receiveMethods set, the enable templates go to the dialog and are not sent
                // here. The disable path never uses receiveMethods.
                if (receiveMethods != null) {
                    presenter.onShowConsiderReceiveMethodsDialog(title, receiveMethods, enableActionSMS, enableActionOC, canBeSendViaOnlineCommand, imageViewSwitch)
                } else {
                    presenter.onSendCommand(enableActionSMS, enableActionOC, canBeSendViaOnlineCommand, imageViewSwitch, enableActionSMS)
                }
            }
        }

        // The row is appended below all existing rows and nothing here checks for a duplicate
        // title, so calling this twice gives two rows.
        linearLayout_tracerSettingsRoot.addView(view)
    }

    // A switch row whose enable step asks for one value in a seek-bar dialog bounded by minSeek
    // and maxSeek. The dialog is opened with the ALARM_SETTING row type, and the disable step
    // sends its command directly.
    fun createTracerSettingsSwitchRow(
        title: String,
        subTitle: String,
        minSeek: Int,
        maxSeek: Int,
        unit: String,
        enableActionSMS: String,
        disableActionSMS: String,
        enableActionOC: String?,
        disableActionOC: String?,
        canBeSendViaOnlineCommand: Boolean,
        status: Boolean,
        receiveMethods: IntArray? = null
    ) {
        val view = LinearLayout.inflate(context, R.layout.row_tracer_settings_switch, null)

        view.textView_title_rtss.text = title

        if (status) {
            view.imageView_switch_rtss.setImageResource(R.drawable.icon_toggle_on)
            view.imageView_switch_rtss.tag = "1"
        }

        view.imageView_switch_rtss.setOnClickListener {
            val imageViewSwitch = view.imageView_switch_rtss
            // As in the other switch rows, the disable command is sent with enableActionSMS as its
            // id, so on and off are kept under the same key.
            if (imageViewSwitch.tag.toString() == "1") {
                presenter.onSendCommand(disableActionSMS, disableActionOC, canBeSendViaOnlineCommand, imageViewSwitch, enableActionSMS)
            } else {
                if (receiveMethods != null) {
                    // The only difference from the call below is the trailing receiveMethods
                    // argument, which selects the presenter overload that takes it.
                    presenter.showSeekBarDialog(TracerSettingsPresenter.RowEditTextType.TRACER_SETTING_ROW_EDIT_TEXT_ALARM_SETTING, title, subTitle, minSeek, maxSeek, unit, enableActionSMS, enableActionOC, canBeSendViaOnlineCommand, imageViewSwitch, receiveMethods)
                } else {
                    presenter.showSeekBarDialog(
                        TracerSettingsPresenter.RowEditTextType.TRACER_SETTING_ROW_EDIT_TEXT_ALARM_SETTING,
                        title,
                        subTitle,
                        minSeek,
                        maxSeek,
                        unit,
                        enableActionSMS,
                        enableActionOC,
                        canBeSendViaOnlineCommand,
                        imageViewSwitch
                    )
                }
            }
        }

        linearLayout_tracerSettingsRoot.addView(view)
    }

    // A switch row whose enable step asks for two values, each bounded by its own min/max pair and
    // unit. m500300PlusAccMode is passed through unchanged to the double seek-bar dialog.
    fun createTracerSettingsSwitchRow(
        title: String,
        subTitle1: String,
        subTitle2: String,
        minSeek1: Int,
        maxSeek1: Int,
        minSeek2: Int,
        maxSeek2: Int,
        unit1: String,
        unit2: String,
        enableActionSMS: String,
        disableActionSMS: String,
        enableActionOC: String?,
        disableActionOC: String?,
        canBeSendViaOnlineCommand: Boolean,
        status: Boolean,
        receiveMethods: IntArray? = null,
        m500300PlusAccMode: Boolean = false
    ) {
        val view = LinearLayout.inflate(context, R.layout.row_tracer_settings_switch, null)

        view.textView_title_rtss.text = title

        if (status) {
            view.imageView_switch_rtss.setImageResource(R.drawable.icon_toggle_on)
            view.imageView_switch_rtss.tag = "1"
        }

        view.imageView_switch_rtss.setOnClickListener {
            val imageViewSwitch = view.imageView_switch_rtss
            if (imageViewSwitch.tag.toString() == "1") {
                presenter.onSendCommand(disableActionSMS, disableActionOC, canBeSendViaOnlineCommand, imageViewSwitch, enableActionSMS)
            } else {
                if (receiveMethods != null) {
                    // As in the single seek-bar row, a non-null receiveMethods only adds a
                    // trailing argument; the other arguments are identical in both branches.
                    presenter.showDoubleSeekBarDialog(title, subTitle1, subTitle2, minSeek1, maxSeek1, minSeek2, maxSeek2, unit1, unit2, enableActionSMS, enableActionOC, canBeSendViaOnlineCommand, imageViewSwitch, m500300PlusAccMode, receiveMethods)
                } else {
                    presenter.showDoubleSeekBarDialog(
                        title,
                        subTitle1,
                        subTitle2,
                        minSeek1,
                        maxSeek1,
                        minSeek2,
                        maxSeek2,
                        unit1,
                        unit2,
                        enableActionSMS,
                        enableActionOC,
                        canBeSendViaOnlineCommand,
                        imageViewSwitch,
                        m500300PlusAccMode
                    )
                }
            }
        }

        linearLayout_tracerSettingsRoot.addView(view)
    }

    // A one-tap row: pressing its button sends actionSMS/actionOC as they are. The nulls mean
    // there is no switch to toggle and no state key.
    fun createTracerSettingsButtonRow(
        title: String,
        actionSMS: String,
        actionOC: String?,
        canBeSendViaOnlineCommand: Boolean
    ) {
        val view = LinearLayout.inflate(context, R.layout.row_tracer_settings_button, null)

        view.textView_title_rtsb.text = title

        view.textView_setAndSend_rtsb.setOnClickListener { presenter.onSendCommand(actionSMS, actionOC, canBeSendViaOnlineCommand, null, null) }

        linearLayout_tracerSettingsRoot.addView(view)
    }

    // A button row that first asks for text in a dialog. The default value and the minimum input
    // length are handed to the presenter's edit-text dialog.
    fun createTracerSettingsButtonRow(
        title: String,
        subTitle: String,
        defaultValue: String,
        minValidInputTextLength: Int,
        actionSMS: String,
        actionOC: String?,
        canBeSendViaOnlineCommand: Boolean
    ) {
        val view = LinearLayout.inflate(context, R.layout.row_tracer_settings_button, null)

        view.textView_title_rtsb.text = title

        view.textView_setAndSend_rtsb.setOnClickListener {
            // The title appears twice: once as the dialog heading and once in the slot after
            // canBeSendViaOnlineCommand, followed by null where switch rows pass their ImageView.
            presenter.showEditTextDialog(
                TracerSettingsPresenter.RowEditTextType.TRACER_SETTING_ROW_EDIT_TEXT_BUTTON,
                title,
                subTitle,
                defaultValue,
                minValidInputTextLength,
                actionSMS,
                actionOC,
                canBeSendViaOnlineCommand,
                title,
                null
            )
        }

        linearLayout_tracerSettingsRoot.addView(view)
    }

    // A button row that asks for two bounded values. No switch or id is passed, so the shorter
    // showDoubleSeekBarDialog overload is used.
    fun createTracerSettingsButtonRow(
        title: String,
        subTitle1: String,
        subTitle2: String,
        minSeek1: Int,
        maxSeek1: Int,
        minSeek2: Int,
        maxSeek2: Int,
        unit1: String,
        unit2: String,
        actionSMS: String,
        actionOC: String?,
        canBeSendViaOnlineCommand: Boolean
    ) {
        val view = LinearLayout.inflate(context, R.layout.row_tracer_settings_button, null)

        view.textView_title_rtsb.text = title

        view.textView_setAndSend_rtsb.setOnClickListener {
            presenter.showDoubleSeekBarDialog(
                title,
                subTitle1,
                subTitle2,
                minSeek1,
                maxSeek1,
                minSeek2,
                maxSeek2,
                unit1,
                unit2,
                actionSMS,
                actionOC,
                canBeSendViaOnlineCommand
            )
        }

        linearLayout_tracerSettingsRoot.addView(view)
    }

    // An admin row does not open its dialog itself. It forwards which and saveCommandSuffix to
    // onShowSetAdmin, and showSetAdminDialog is the view method that takes the current admin
    // numbers. with98Prefix defaults to false and saveCommandSuffix to "Admin".
    fun createTracerSettingsAdminRow(
        which: String,
        title: String,
        subTitle: String,
        defaultValue: String,
        minValidInputTextLength: Int,
        actionSMS: String,
        actionOC: String?,
        canBeSendViaOnlineCommand: Boolean,
        with98Prefix: Boolean = false,
        saveCommandSuffix: String = "Admin"
    ) {
        val view = LinearLayout.inflate(context, R.layout.row_tracer_settings_button, null)

        view.textView_title_rtsb.text = title

        view.textView_setAndSend_rtsb.setOnClickListener {
            presenter.onShowSetAdmin(
                which,
                title,
                subTitle,
                defaultValue,
                minValidInputTextLength,
                actionSMS,
                actionOC,
                canBeSendViaOnlineCommand,
                with98Prefix,
                saveCommandSuffix
            )
        }

        linearLayout_tracerSettingsRoot.addView(view)
    }

    // A single seek-bar button row. It is dispatched like the edit-text button row, with the
    // BUTTON row type, the title repeated and a null switch.
    fun createTracerSettingsButtonRow(
        title: String,
        subTitle: String,
        minSeek: Int,
        maxSeek: Int,
        unit: String,
        actionSMS: String,
        actionOC: String?,
        canBeSendViaOnlineCommand: Boolean
    ) {
        val view = LinearLayout.inflate(context, R.layout.row_tracer_settings_button, null)

        view.textView_title_rtsb.text = title

        view.textView_setAndSend_rtsb.setOnClickListener {
            presenter.showSeekBarDialog(
                TracerSettingsPresenter.RowEditTextType.TRACER_SETTING_ROW_EDIT_TEXT_BUTTON,
                title,
                subTitle,
                minSeek,
                maxSeek,
                unit,
                actionSMS,
                actionOC,
                canBeSendViaOnlineCommand,
                title,
                null
            )
        }

        linearLayout_tracerSettingsRoot.addView(view)
    }

    // Shows the dialog for adding an admin number. An empty firstAdminPhoneNumber or
    // secondAdminPhoneNumber means that slot is free. The command templates hold the placeholders
    // num1, num2 and num3, and they are filled from the existing numbers plus the entered one.
    fun showSetAdminDialog(
        firstAdminPhoneNumber: String,
        secondAdminPhoneNumber: String,
        title: String,
        subTitle: String,
        defaultValue: String,
        minValidInputTextLength: Int,
        actionSMS: String,
        actionOC: String?,
        canBeSendViaOnlineCommand: Boolean,
        with98Prefix: Boolean,
        saveCommandSuffix: String
    ) {
        // A new Dialog is built on every call and is not kept. Its lifetime ends with dismiss.
        val dialog = Dialog(activity)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_tracer_settings_row_edit_text)
        dialog.window!!.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        // The two side areas and the cancel text all close the dialog without sending anything.
        dialog.findViewById<LinearLayout>(R.id.linearLayout_left_tsret).setOnClickListener { dialog.dismiss() }

        dialog.findViewById<LinearLayout>(R.id.linearLayout_right_tsret).setOnClickListener { dialog.dismiss() }

        dialog.findViewById<VazirTextView>(R.id.textView_cancel_tsret).setOnClickListener { dialog.dismiss() }

        dialog.findViewById<VazirMediumTextView>(R.id.textView_title_tsret).text = title

        dialog.findViewById<VazirTextView>(R.id.textView_subtitle_tsret).text = subTitle

        // defaultValue is shown only as a hint and is never used as input. Submitting an empty
        // field is checked against minValidInputTextLength like any other text.
        dialog.findViewById<VazirEditText>(R.id.editText_tsret).hint = defaultValue

        dialog.findViewById<VazirTextView>(R.id.textView_submit_tsret).setOnClickListener {
            val editText = dialog.findViewById<VazirEditText>(R.id.editText_tsret)
            var phoneNumber = editText.text.toString()

            // Input shorter than minValidInputTextLength keeps the dialog open. With a minimum of
            // 11, for example, a 10-digit entry leads to the toast in the else branch.
            if (phoneNumber.length >= minValidInputTextLength) {
                // The first character is dropped and "98" put in front, so "09121234567" becomes
                // "989121234567". The stored number and every template substitution use this
                // rewritten form.
                if (with98Prefix) phoneNumber = "98" + phoneNumber.drop(1)

                // The new number fills the first free admin slot (num1, num2 or num3 in the command templates)
                if (firstAdminPhoneNumber.isNotEmpty()) {
                    if (secondAdminPhoneNumber.isNotEmpty()) {
                        presenter.onSendCommand(
                            actionSMS.replace("num1", firstAdminPhoneNumber)
                                .replace("num2", secondAdminPhoneNumber)
                                .replace("num3", phoneNumber),
                            actionOC?.replace("num1", firstAdminPhoneNumber)?.replace(
                                "num2",
                                secondAdminPhoneNumber
                            )?.replace("num3", phoneNumber),
                            canBeSendViaOnlineCommand,
                            null,
                            null
                        )

                        // The save goes under "third" only after the command is handed to
                        // onSendCommand. Both calls run before the dialog closes.
                        presenter.onSaveAdmin("third", saveCommandSuffix, phoneNumber)
                    } else {
                        presenter.onSendCommand(
                            actionSMS.replace("num1", firstAdminPhoneNumber).replace("num2", phoneNumber),
                            actionOC?.replace("num1", firstAdminPhoneNumber)?.replace("num2", phoneNumber),
                            canBeSendViaOnlineCommand,
                            null,
                            null
                        )

                        presenter.onSaveAdmin("second", saveCommandSuffix, phoneNumber)
                    }
                } else {
                    // An empty first slot is filled first whatever the second holds. For example,
                    // first "" and second "98912..." still puts the new number into num1 and saves
                    // it as "first".
                    presenter.onSendCommand(
                        actionSMS.replace("num1", phoneNumber),
                        actionOC?.replace("num1", phoneNumber),
                        canBeSendViaOnlineCommand,
                        null,
                        null
                    )

                    presenter.onSaveAdmin("first", saveCommandSuffix, phoneNumber)
                }

                // The dialog is dismissed only on the valid path, after sending and saving.
                dialog.dismiss()
            } else {
                showToastMessage(R.string.incomplete_inputs)
            }
        }

        dialog.show()
    }

    // Flips a switch row's image and its "1"/"0" tag together, because the row click handlers
    // decide between the enable and disable commands from the tag alone.
    fun toggleSwitch(imageViewSwitch: ImageView?) {
        // Button and admin rows pass null for the switch, so for them this call does nothing.
        imageViewSwitch ?: return

        // Any tag other than "1", including the layout's initial one, counts as off and is turned
        // on.
        if (imageViewSwitch.tag.toString() == "1") {
            imageViewSwitch.setImageResource(R.drawable.icon_toggle_off)
            imageViewSwitch.tag = "0"
        } else {
            imageViewSwitch.setImageResource(R.drawable.icon_toggle_on)
            imageViewSwitch.tag = "1"
        }
    }

    // Shows the text of an online command's reply in a dialog and also copies it to the clipboard.
    fun showOnlineCommandResponse(message: String) {
        val dialog = Dialog(activity)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_online_command_response)
        dialog.window!!.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        dialog.findViewById<VazirLightTextView>(R.id.textView_message_ocr).text = message

        dialog.findViewById<LinearLayout>(R.id.linearLayout_left_ocr).setOnClickListener { dialog.dismiss() }

        dialog.findViewById<LinearLayout>(R.id.linearLayout_right_ocr).setOnClickListener { dialog.dismiss() }

        dialog.findViewById<VazirTextView>(R.id.textView_submit_ocr).setOnClickListener { dialog.dismiss() }

        dialog.show()

        // The copy happens right after show, not when the dialog closes, so the text is already on
        // the clipboard when the toast appears.
        setClipboard(message)

        showToastMessage(R.string.copy_onilne_command_response)
    }

    // The selected tab gets white text on the accent background, and the other tab gets accent
    // text on the light blue background. Any other mode value leaves both tabs as they are.
    private fun changeTracerSettingModeView() {
        if (tracerSettingMode == ClickedItemType.TRACER_SETTING) {
            textView_alarmSetting.setTextColor(ContextCompat.getColor(activity, R.color.colorAccent))
            textView_alarmSetting.setBackgroundResource(R.drawable.background_light_blue_curved)
            textView_tracerSetting.setTextColor(ContextCompat.getColor(activity, R.color.white))
            textView_tracerSetting.setBackgroundResource(R.drawable.background_color_accent_curved)
        } else if (tracerSettingMode == ClickedItemType.ALARM_SETTING) {
            textView_tracerSetting.setTextColor(ContextCompat.getColor(activity, R.color.colorAccent))
            textView_tracerSetting.setBackgroundResource(R.drawable.background_light_blue_curved)
            textView_alarmSetting.setTextColor(ContextCompat.getColor(activity, R.color.white))
            textView_alarmSetting.setBackgroundResource(R.drawable.background_color_accent_curved)
        }
    }

    fun removeTracerSettingsRootChildren() {
        // Removes every row added by the create methods. The childCount check only skips the call
        // when the list is already empty.
        if (linearLayout_tracerSettingsRoot.childCount > 0) linearLayout_tracerSettingsRoot.removeAllViews()
    }

    // The clip is stored as plain text with the label "GoTracker" and replaces whatever was on the
    // clipboard.
    private fun setClipboard(text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("GoTracker", text))
    }

    // The presenter implements this and takes every action through it.
    interface OnViewActionListener {
        /**
         * Sent only when the tab selection changes to alarm settings, before the mode field and
         * tab styling are updated.
         */
        fun onAlarmSettingClicked()

        fun onTracerSettingClicked()

        /**
         * A shorter form that takes no switch and no state id.
         */
        fun onSendCommand(
            smsCommand: String,
            onlineCommand: String?,
            canBeSendViaOnlineCommand: Boolean
        )

        /**
         * imageViewSwitch and commandId are null for button and admin rows, and set to the switch
         * and its enable template for switch rows: the row's state is saved and read under that key.
         */
        fun onSendCommand(
            smsCommand: String,
            onlineCommand: String?,
            canBeSendViaOnlineCommand: Boolean,
            imageViewSwitch: ImageView?,
            commandId: String?
        )

        /**
         * which is one of "first", "second" or "third", chosen by showSetAdminDialog from the free
         * slot, and phoneNumber already carries the "98" rewrite when that was requested.
         */
        fun onSaveAdmin(which: String, saveCommandSuffix: String, phoneNumber: String)

        /**
         * Receives the admin row's values unchanged, including the row's own which argument, which
         * is separate from the slot name later passed to onSaveAdmin.
         */
        fun onShowSetAdmin(
            which: String,
            title: String,
            subTitle: String,
            defaultValue: String,
            minValidInputTextLength: Int,
            actionSMS: String,
            actionOC: String?,
            canBeSendViaOnlineCommand: Boolean,
            with98Prefix: Boolean,
            saveCommandSuffix: String
        )
    }
}
