/*
 * Builds the per-device settings screen for a tracker and turns row taps into SMS or online
 * commands, choosing the channel from a stored preference. The two tab handlers clear the view and
 * rebuild its rows by matching the model's tracerType string. Each row carries a title, command
 * templates, a flag saying whether it may go online, and, for switches, a saved on/off state. The
 * view calls back into onSendCommand, which either sends an SMS at once or starts an online
 * request. The model then reports a token, and a Handler polls every two seconds until the server
 * answers or a 40 second window runs out. The token, the poll start time and the Handler are
 * shared by all rows, so only one online command is tracked at a time.
 */
package ir.talrolor.gotracker.Activity.Tracers.Setting

import android.os.Handler
import android.widget.ImageView

import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.DataModel.CheckOnlineCommandResponse
import ir.talrolor.gotracker.DataModel.SendOnlineCommandResponse
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import ir.talrolor.gotracker.Unit.StringServices

import okhttp3.ResponseBody

/**
 * Sits between the view and the model and listens to both: the view reports taps and dialog
 * results through OnViewActionListener, and the model reports server replies and API errors
 * through OnDataFromServerListener. Neither side holds a reference to the other, so every round
 * trip passes through here. The presenter owns no views; it decides what to send and tells the
 * view when to toggle a switch, show progress or show a message.
 */
class TracerSettingsPresenter(private val view: TracerSettingsView, private val model: TracerSettingsModel) : TracerSettingsView.OnViewActionListener, TracerSettingsModel.OnDataFromServerListener {
    /**
     * Holds the token from the last online send. Pending poll runnables read this field when they
     * run, not when they were posted, so a newer send replaces the token that earlier scheduled
     * polls will use.
     */
    private var lastSendOnlineCommandToken: String = ""
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the presenter, so the
     * presenter must be created on a thread that has one, normally the main thread. Every poll
     * runnable runs on that same thread.
     */
    private val handler = Handler()
    /**
     * Wall-clock milliseconds taken when the first poll for a command goes out;
     * onCheckOnlineCommandResponse measures the 40 second limit from here, not from the moment the
     * command was sent.
     */
    private var pollingStartTime: Long = 0

    /**
     * Tells the dialog helpers which kind of row opened them; the switch-row seek dialog and both
     * button-row dialogs take it as their first argument.
     */
    enum class RowEditTextType {
        TRACER_SETTING_ROW_EDIT_TEXT_ALARM_SETTING, TRACER_SETTING_ROW_EDIT_TEXT_BUTTON
    }

    /**
     * Must run before any row is created, because the rows call back into the presenter the view
     * was given here.
     */
    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)
        // Opens the screen on the alarm tab, so the alarm rows exist as soon as onCreate returns.
        onAlarmSettingClicked()
    }

    /**
     * Rebuilds the alarm tab for the current tracer type. Switch rows take their starting state
     * from getCommandStatusFromSharedPreferences, and button rows only send. Calling it again
     * gives the same rows, because the view is cleared first.
     */
    override fun onAlarmSettingClicked() {
        // Clearing first keeps repeated tab clicks from stacking a second copy of every row under
        // the first.
        view.removeTracerSettingsRootChildren()

        // The match is exact and case-sensitive. A tracerType that no branch names falls through
        // without rows, so the tab stays empty rather than failing.
        when (model.tracerType) {
            "basicnew", "tk80", "tk103" -> {
                // The SMS-only switch layout is: title, enable SMS, disable SMS, the online enable
                // and disable pair (null here), the may-go-online flag (false), and the saved
                // state. The state is looked up by the enable SMS text itself, so changing that
                // string makes the row forget any state saved under the old one.
                view.createTracerSettingsSwitchRow(
                    "هشدار قطع برق",
                    "Extrapower123456 1",
                    "Extrapower123456 0",
                    null,
                    null,
                    false,
                    model.getCommandStatusFromSharedPreferences("Extrapower123456 1"))

                view.createTracerSettingsSwitchRow(
                    "هشدار روشن و خاموش کردن خودرو",
                    "Acc123456 1",
                    "Acc123456 0",
                    null,
                    null,
                    false,
                    model.getCommandStatusFromSharedPreferences("Acc123456 1"))

                // The seek-switch layout adds a subtitle, a minimum, a maximum and a unit after
                // the title, in the same order as showSeekBarDialog's parameters. The single $ in
                // the enable template marks the one value the slider supplies, here between 50 and
                // 255. The saved-state key includes the literal $, so it stays the same whatever
                // value is chosen.
                view.createTracerSettingsSwitchRow(
                    "هشدار سرعت غیرمجاز",
                    "میزان حساسیت",
                    50,
                    255,
                    "کیلومتر بر ساعت",
                    "Speed123456 \$",
                    "Speed123456 0#",
                    null,
                    null,
                    false,
                    model.getCommandStatusFromSharedPreferences("Speed123456 \$"))

                // Same seek layout with a range of 1 to 15 and an empty unit string, so the dialog
                // shows the number with no suffix.
                view.createTracerSettingsSwitchRow(
                    "هشدار لرزه",
                    "میزان حساسیت",
                    1,
                    15,
                    "",
                    "Vibrate123456 \$",
                    "Vibrate123456 0",
                    null,
                    null,
                    false,
                    model.getCommandStatusFromSharedPreferences("Vibrate123456 \$"))

                // Plain SMS-only switch whose saved state is keyed by its enable command.
                view.createTracerSettingsSwitchRow(
                    "خاموش کردن خودرو",
                    "Dy123456",
                    "Ty123456",
                    null,
                    null,
                    false,
                    model.getCommandStatusFromSharedPreferences("Dy123456"))

                // The four-argument button row is: title, SMS command, online command (null) and
                // the may-go-online flag (false). These three rows hold no state, so each tap just
                // sends its fixed command.
                view.createTracerSettingsButtonRow("دریافت هشدارها از طریق تماس",
                    "Kc123456 2",
                    null,
                    false)

                view.createTracerSettingsButtonRow("دریافت هشدارها از طریق پیامک",
                    "Kc123456 1",
                    null,
                    false)

                view.createTracerSettingsButtonRow("لغو دریافت هشدارها",
                    "Kc123456 0",
                    null,
                    false)
            }
            "plus" -> {
                // This type uses hash-delimited commands and gets only three alarm rows, all
                // SMS-only.
                view.createTracerSettingsSwitchRow(
                    "هشدار روشن و خاموش کردن خودرو",
                    "#acc#on#",
                    "#acc#off#",
                    null,
                    null,
                    false,
                    model.getCommandStatusFromSharedPreferences("#acc#on#"))

                // The $ sits between two hashes inside the enable template; as with the other seek
                // rows, the saved state is keyed by the template with the $ still in it.
                view.createTracerSettingsSwitchRow(
                    "هشدار سرعت غیرمجاز",
                    "میزان حساسیت",
                    50,
                    255,
                    "کیلومتر بر ساعت",
                    "#speed#123456#\$#",
                    "#nospeed#123456#",
                    null,
                    null,
                    false,
                    model.getCommandStatusFromSharedPreferences("#speed#123456#\$#"))

                view.createTracerSettingsSwitchRow(
                    "خاموش کردن خودرو",
                    "#stopoil#123456#",
                    "#supplyoil#123456#",
                    null,
                    null,
                    false,
                    model.getCommandStatusFromSharedPreferences("#stopoil#123456#"))
            }

            "m500-plus", "m700", "m300-plus" -> {
                // From here on, rows pass the same text as both SMS and online command and set the
                // flag to true, so onSendCommand may route them either way. This seven-argument
                // call passes no receive-method array, while most of the rows after it add one as
                // a final argument.
                view.createTracerSettingsSwitchRow(
                    "هشدار لرزه",
                    "SENALM,ON,1#",
                    "SENALM,OFF#",
                    "SENALM,ON,1#",
                    "SENALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("SENALM,ON,1#"))

                // Seek switch with online support: a value from 2 to 60 fills the $ and the 300
                // after it stays fixed. The trailing intArrayOf(0, 1, 2) is the receiveMethods
                // list that showSeekBarDialog hands on to its listener.
                view.createTracerSettingsSwitchRow(
                    "هشدار قطع برق دستگاه",
                    "زمان تشخیص",
                    2,
                    60,
                    "ثانیه",
                    "POWERALM,ON,RM,\$,300#",
                    "POWERALM,OFF#",
                    "POWERALM,ON,RM,\$,300#",
                    "POWERALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("POWERALM,ON,RM,\$,300#"),
                    intArrayOf(0, 1, 2))

                // The double-seek switch layout mirrors showDoubleSeekBarDialog: two subtitles,
                // min1, max1, min2, max2, then two units. The template carries $ for the first
                // slider (10 to 13) and $$ for the second (1 to 300), with 160 fixed between them.
                view.createTracerSettingsSwitchRow(
                    "هشدار ضعف باتری خودرو",
                    "افت ولتاژ تا",
                    "زمان تشخیص",
                    10,
                    13,
                    1,
                    300,
                    "ولت",
                    "ثانیه",
                    "EXBATALM,ON,RM,\$,160,\$\$#",
                    "EXBATALM,OFF#",
                    "EXBATALM,ON,RM,\$,160,\$\$#",
                    "EXBATALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("EXBATALM,ON,RM,\$,160,\$\$#"),
                    intArrayOf(0, 1, 2))

                view.createTracerSettingsSwitchRow(
                    "هشدار باز شدن درب خودرو",
                    "DOORALM,ON,RM#",
                    "DOORALM,OFF#",
                    "DOORALM,ON,RM#",
                    "DOORALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("DOORALM,ON,RM#"),
                    if (model.tracerType == "m500") intArrayOf(0, 1) else intArrayOf(0, 1, 2))

                // This is the only row that passes a trailing true after its receive methods,
                // matching the m500300PlusAccMode parameter of showDoubleSeekBarDialog. Its second
                // range of 0 to 2 has an empty unit, so that value shows as a bare number.
                view.createTracerSettingsSwitchRow(
                    "هشدار روشن و خاموش کردن خودرو",
                    "زمان تشخیص",
                    "حالت",
                    5,
                    600,
                    0,
                    2,
                    "ثانیه",
                    "",
                    "ACCALM,ON,RM,\$,\$\$#",
                    "ACCALM,OFF#",
                    "ACCALM,ON,RM,\$,\$\$#",
                    "ACCALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("ACCALM,ON,RM,\$,\$\$#"),
                    intArrayOf(0, 1, 2),
                    true)

                // Radius seek running from 500 to 1000; here the $ comes before the fixed RM
                // field, not at the end.
                view.createTracerSettingsSwitchRow(
                    "هشدار جابجایی (جرثقیل)",
                    "شعاع",
                    500,
                    1000,
                    "متر",
                    "MOVING,ON,\$,RM#",
                    "MOVING,OFF#",
                    "MOVING,ON,\$,RM#",
                    "MOVING,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("MOVING,ON,\$,RM#"),
                    intArrayOf(0, 1, 2))

                // Double seek with both sliders fed into the template: $ takes a value from 5 to
                // 600 and $$ a value from 50 to 255, in that order.
                view.createTracerSettingsSwitchRow(
                    "هشدار سرعت غیرمجاز",
                    "زمان تشخیص",
                    "میزان سرعت",
                    5,
                    600,
                    50,
                    255,
                    "ثانیه",
                    "کیلومتر بر ساعت",
                    "SPEED,ON,\$,\$\$,RM#",
                    "SPEED,OFF#",
                    "SPEED,ON,\$,\$\$,RM#",
                    "SPEED,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("SPEED,ON,\$,\$\$,RM#"),
                    intArrayOf(0, 1, 2))

                // Its enable string differs from the earlier SENALM row, so the two switches keep
                // separate saved states even though both share the same disable command.
                view.createTracerSettingsSwitchRow(
                    "هشدار لرزش",
                    "SENALM,ON,RM#",
                    "SENALM,OFF#",
                    "SENALM,ON,RM#",
                    "SENALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("SENALM,ON,RM#"),
                    intArrayOf(0, 1, 2))

                view.createTracerSettingsSwitchRow(
                    " هشدار کلید SOS(اضطراری)",
                    "SOSALM,ON,RM#",
                    "SOSALM,OFF#",
                    "SOSALM,ON,RM#",
                    "SOSALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("SOSALM,ON,RM#"),
                    intArrayOf(0, 1, 2))

                // The m700 type gets no relay switch, but the relay button rows below are still
                // built for it.
                if (model.tracerType != "m700") {
                    view.createTracerSettingsSwitchRow(
                        "خاموش کردن خودرو",
                        "RELAY,1#",
                        "RELAY,0#",
                        "RELAY,1#",
                        "RELAY,0#",
                        true,
                        model.getCommandStatusFromSharedPreferences("RELAY,1#"))
                }

                // The online-capable button layout is: title, SMS command, online command and flag
                // true. SMS and online text are identical, so the channel choice in onSendCommand
                // doesn't change what the device receives.
                view.createTracerSettingsButtonRow("روشن کردن خودرو (پس از سوئیچ مخفی)",
                    "RELAY,0#",
                    "RELAY,0#",
                    true)

                // These status rows send a query with no parameters, and the reply comes back
                // through showOnlineCommandResponse when it goes online. They change no switch and
                // save nothing.
                view.createTracerSettingsButtonRow("وضعیت هشدار قطع برق دستگاه",
                    "POWERALM#",
                    "POWERALM#",
                    true)

                view.createTracerSettingsButtonRow("وضعیت هشدار روشن و خاموش کردن خودرو",
                    "ACCALM#",
                    "ACCALM#",
                    true)

                view.createTracerSettingsButtonRow("وضعیت هشدار باز شدن درب خودرو",
                    "DOORALM#",
                    "DOORALM#",
                    true)


                view.createTracerSettingsButtonRow("وضعیت هشدار هشدار جابجایی (جرثقیل)",
                    "MOVING#",
                    "MOVING#",
                    true)

                view.createTracerSettingsButtonRow("وضعیت هشدار لرزش",
                    "SENALM#",
                    "SENALM#",
                    true)

                view.createTracerSettingsButtonRow("وضعیت روشن کردن خودرو (پس از سوئیچ مخفی)",
                    "RELAY#",
                    "RELAY#",
                    true)
            }

            "riva101" -> {
                // This type's three rows are all SMS-only switches, so a send-method setting of 1
                // makes each of them show the can_not_send_by_online_command warning instead of
                // sending.
                view.createTracerSettingsSwitchRow(
                    "هشدار جابجایی (جرثقیل)",
                    "MOVE123456",
                    "NOMOVE123456",
                    null,
                    null,
                    false,
                    model.getCommandStatusFromSharedPreferences("MOVE123456"))

                view.createTracerSettingsSwitchRow(
                    "هشدار سرعت غیرمجاز",
                    "میزان حساسیت",
                    50,
                    255,
                    "کیلومتر بر ساعت",
                    "SPEED123456 \$",
                    "NOSPEED123456",
                    null,
                    null,
                    false,
                    model.getCommandStatusFromSharedPreferences("SPEED123456 \$"))

                view.createTracerSettingsSwitchRow(
                    "خاموش کردن خودرو",
                    "STOPOIL123456",
                    "SUPPLYOIL123456",
                    null,
                    null,
                    false,
                    model.getCommandStatusFromSharedPreferences("STOPOIL123456"))
            }

            "co303" -> {
                // Every row in this branch except the last is SMS-only and keyed by its enable
                // command.
                view.createTracerSettingsSwitchRow(
                    "فعال سازی دزدگیر",
                    "SILENT123456",
                    "DISARM123456",
                    null,
                    null,
                    false,
                    model.getCommandStatusFromSharedPreferences("SILENT123456"))

                view.createTracerSettingsSwitchRow(
                    "هشدار قطع برق",
                    "EXTPOWER123456 ON",
                    "EXTPOWER123456 OFF",
                    null,
                    null,
                    false,
                    model.getCommandStatusFromSharedPreferences("EXTPOWER123456 ON"))

                view.createTracerSettingsSwitchRow(
                    "هشدار ضعف باتری",
                    "LOWBATTRY123456 ON",
                    "LOWBATTRY123456 OFF",
                    null,
                    null,
                    false,
                    model.getCommandStatusFromSharedPreferences("LOWBATTRY123456 ON"))

                view.createTracerSettingsSwitchRow(
                    "هشدار سرعت غیرمجاز",
                    "میزان حساسیت",
                    50,
                    255,
                    "کیلومتر بر ساعت",
                    "SPEED123456 \$",
                    "NOSPEED123456",
                    null,
                    null,
                    false,
                    model.getCommandStatusFromSharedPreferences("SPEED123456 \$"))

                // This is the one row of this branch with an online pair and flag true. Its online
                // commands are short codes that differ from its SMS text, so the channel decides
                // which string goes out.
                view.createTracerSettingsSwitchRow(
                    "خاموش کردن خودرو",
                    "STOP123456",
                    "RESUME123456",
                    "J",
                    "K",
                    true,
                    model.getCommandStatusFromSharedPreferences("STOP123456"))
            }

            "gp021n" -> {
                // These types use the BOOTALM, BATALM and MOVING family, each with both SMS and
                // online text. Battery rows pass only two receive methods.
                view.createTracerSettingsSwitchRow(
                    "هشدار روشن شدن",
                    "BOOTALM,ON,RM#",
                    "BOOTALM,OFF#",
                    "BOOTALM,ON,RM#",
                    "BOOTALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("BOOTALM,ON,RM#"),
                    intArrayOf(0, 1, 2))

                view.createTracerSettingsSwitchRow(
                    "هشدار ضعف باتری",
                    "BATALM,ON,RM#",
                    "BATALM,OFF#",
                    "BATALM,ON,RM#",
                    "BATALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("BATALM,ON,RM#"),
                    intArrayOf(0, 1))

                // The radius floor here is 100 rather than the 500 used for the m500-plus group,
                // while both share the same saved-state key "MOVING,ON,$,RM#".
                view.createTracerSettingsSwitchRow(
                    "هشدار جابجایی (جرثقیل)",
                    "شعاع",
                    100,
                    1000,
                    "متر",
                    "MOVING,ON,\$,RM#",
                    "MOVING,OFF#",
                    "MOVING,ON,\$,RM#",
                    "MOVING,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("MOVING,ON,\$,RM#"),
                    intArrayOf(0, 1, 2))
            }

            "gp027n" -> {
                view.createTracerSettingsSwitchRow(
                    "هشدار روشن شدن",
                    "BOOTALM,ON,RM#",
                    "BOOTALM,OFF#",
                    "BOOTALM,ON,RM#",
                    "BOOTALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("BOOTALM,ON,RM#"),
                    intArrayOf(0, 1, 2))

                view.createTracerSettingsSwitchRow(
                    "هشدار ضعف باتری",
                    "BATALM,ON,RM#",
                    "BATALM,OFF#",
                    "BATALM,ON,RM#",
                    "BATALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("BATALM,ON,RM#"),
                    intArrayOf(0, 1))

                // REMALM appears only in this branch; its saved state is keyed by "REMALM,ON,RM#".
                view.createTracerSettingsSwitchRow(
                    "هشدار جدا شدن",
                    "REMALM,ON,RM#",
                    "REMALM,OFF#",
                    "REMALM,ON,RM#",
                    "REMALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("REMALM,ON,RM#"),
                    intArrayOf(0, 1, 2))
            }

            "gm031l", "ob22" -> {
                // Unlike the m500-plus group, both numbers in this POWERALM command are fixed, so
                // this row is a plain switch with no seek dialog.
                view.createTracerSettingsSwitchRow(
                    "هشدار قطع برق",
                    "POWERALM,ON,RM,5,300#",
                    "POWERALM,OFF#",
                    "POWERALM,ON,RM,5,300#",
                    "POWERALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("POWERALM,ON,RM,5,300#"),
                    intArrayOf(0, 1, 2))

                view.createTracerSettingsSwitchRow(
                    "هشدار ضعف باتری",
                    "BATALM,ON,RM#",
                    "BATALM,OFF#",
                    "BATALM,ON,RM#",
                    "BATALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("BATALM,ON,RM#"),
                    intArrayOf(0, 1))

                view.createTracerSettingsSwitchRow(
                    "هشدار روشن و خاموش کردن موتور",
                    "ACCALM,ON,RM,10#",
                    "ACCALM,OFF#",
                    "ACCALM,ON,RM,10#",
                    "ACCALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("ACCALM,ON,RM,10#"),
                    intArrayOf(0, 1))

                view.createTracerSettingsSwitchRow(
                    "هشدار جابجایی (جرثقیل)",
                    "شعاع",
                    100,
                    1000,
                    "متر",
                    "MOVING,ON,\$,RM#",
                    "MOVING,OFF#",
                    "MOVING,ON,\$,RM#",
                    "MOVING,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("MOVING,ON,\$,RM#"),
                    intArrayOf(0, 1, 2))

                // The slider fills only the $ after the fixed 5, with a range of 50 to 255. The
                // saved-state key "SPEED,ON,5,$,RM#" is shared with the wg010e group, which sends
                // the same template.
                view.createTracerSettingsSwitchRow(
                    "هشدار سرعت غیرمجاز",
                    "میزان حساسیت",
                    50,
                    255,
                    "کیلومتر بر ساعت",
                    "SPEED,ON,5,\$,RM#",
                    "SPEED,OFF#",
                    "SPEED,ON,5,\$,RM#",
                    "SPEED,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("SPEED,ON,5,\$,RM#"),
                    intArrayOf(0, 1))

                // Within this branch ob22 gets two receive methods and gm031l gets three; the
                // command text is the same for both.
                view.createTracerSettingsSwitchRow(
                    "هشدار لرزه",
                    "SENALM,ON,RM#",
                    "SENALM,OFF#",
                    "SENALM,ON,RM#",
                    "SENALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("SENALM,ON,RM#"),
                    if (model.tracerType == "ob22") intArrayOf(0, 1) else intArrayOf(0, 1, 2))
            }

            "gt800" -> {
                // Each of this type's rows sends the same text over SMS and online.
                view.createTracerSettingsSwitchRow(
                    "هشدار قطع برق",
                    "POWERALM,ON,RM#",
                    "POWERALM,OFF#",
                    "POWERALM,ON,RM#",
                    "POWERALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("POWERALM,ON,RM#"),
                    intArrayOf(0, 1, 2))

                view.createTracerSettingsSwitchRow(
                    "هشدار ضعف باتری",
                    "BATALM,ON,RM#",
                    "BATALM,OFF#",
                    "BATALM,ON,RM#",
                    "BATALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("BATALM,ON,RM#"),
                    intArrayOf(0, 1, 2))

                view.createTracerSettingsSwitchRow(
                    "هشدار باز شدن درب خودرو",
                    "DOORALM,ON,RM#",
                    "DOORALM,OFF#",
                    "DOORALM,ON,RM#",
                    "DOORALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("DOORALM,ON,RM#"),
                    intArrayOf(0, 1, 2)
                )

                view.createTracerSettingsSwitchRow(
                    "هشدار روشن و خاموش کردن خودرو",
                    "ACCALM,ON,RM#",
                    "ACCALM,OFF#",
                    "ACCALM,ON,RM#",
                    "ACCALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("ACCALM,ON,RM#"),
                    intArrayOf(0, 1))

                // The radius starts at 600 here, while the other MOVING rows start at 100 or 500;
                // only the upper bound of 1000 is shared.
                view.createTracerSettingsSwitchRow(
                    "هشدار جابجایی (جرثقیل)",
                    "شعاع",
                    600,
                    1000,
                    "متر",
                    "MOVING,ON,\$,RM#",
                    "MOVING,OFF#",
                    "MOVING,ON,\$,RM#",
                    "MOVING,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("MOVING,ON,\$,RM#"),
                    intArrayOf(0, 1))

                // The speed template fixes 20 before the $; the slider still runs from 50 to 255.
                view.createTracerSettingsSwitchRow(
                    "هشدار سرعت غیرمجاز",
                    "میزان حساسیت",
                    50,
                    255,
                    "کیلومتر بر ساعت",
                    "SPEED,ON,20,\$,RM#",
                    "SPEED,OFF#",
                    "SPEED,ON,20,\$,RM#",
                    "SPEED,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("SPEED,ON,20,\$,RM#"),
                    intArrayOf(0, 1))

                view.createTracerSettingsSwitchRow(
                    "هشدار لرزه",
                    "SENALM,ON,RM#",
                    "SENALM,OFF#",
                    "SENALM,ON,RM#",
                    "SENALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("SENALM,ON,RM#"),
                    intArrayOf(0, 1, 2))

                // Relay switch with no receive-method array, like the relay row in the m500-plus
                // group.
                view.createTracerSettingsSwitchRow(
                    "خاموش کردن خودرو",
                    "RELAY,1#",
                    "RELAY,0#",
                    "RELAY,1#",
                    "RELAY,0#",
                    true,
                    model.getCommandStatusFromSharedPreferences("RELAY,1#"))

                // The same six status-query buttons as the m500-plus group, minus the relay-on
                // button, each sending a fixed query over either channel.
                view.createTracerSettingsButtonRow("وضعیت هشدار قطع برق دستگاه",
                    "POWERALM#",
                    "POWERALM#",
                    true)

                view.createTracerSettingsButtonRow("وضعیت هشدار روشن و خاموش کردن خودرو",
                    "ACCALM#",
                    "ACCALM#",
                    true)

                view.createTracerSettingsButtonRow("وضعیت هشدار باز شدن درب خودرو",
                    "DOORALM#",
                    "DOORALM#",
                    true)


                view.createTracerSettingsButtonRow("وضعیت هشدار هشدار جابجایی (جرثقیل)",
                    "MOVING#",
                    "MOVING#",
                    true)

                view.createTracerSettingsButtonRow("وضعیت هشدار لرزش",
                    "SENALM#",
                    "SENALM#",
                    true)

                view.createTracerSettingsButtonRow("وضعیت روشن کردن خودرو (پس از سوئیچ مخفی)",
                    "RELAY#",
                    "RELAY#",
                    true)
            }

            "wg010e", "m100", "m500", "gt06f", "gt06n", "m100n" -> {
                // Six types share this branch and the conditions below trim it per type. With the
                // conditions as written, wg010e and m100n get all nine rows, gt06f gets nine,
                // gt06n gets eight (no door row), m500 gets six (power, door, ACC, speed,
                // vibration, relay) and m100 gets five (power, ACC, speed, vibration, relay).
                view.createTracerSettingsSwitchRow(
                    "هشدار قطع برق",
                    "POWERALM,ON,RM,5,300#",
                    "POWERALM,OFF#",
                    "POWERALM,ON,RM,5,300#",
                    "POWERALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("POWERALM,ON,RM,5,300#"),
                    if (model.tracerType == "m100") intArrayOf(0, 1) else intArrayOf(0, 1, 2))

                // The battery, moving and shock rows are all left out for m100 and m500.
                if (model.tracerType != "m100" && model.tracerType != "m500") {
                    view.createTracerSettingsSwitchRow(
                        "هشدار ضعف باتری",
                        "BATALM,ON,RM#",
                        "BATALM,OFF#",
                        "BATALM,ON,RM#",
                        "BATALM,OFF#",
                        true,
                        model.getCommandStatusFromSharedPreferences("BATALM,ON,RM#"),
                        intArrayOf(0, 1))
                }

                // The door row is left out for gt06n and m100.
                if (model.tracerType != "gt06n" && model.tracerType != "m100") {
                    view.createTracerSettingsSwitchRow(
                        "هشدار باز شدن درب خودرو",
                        "DOORALM,ON,RM#",
                        "DOORALM,OFF#",
                        "DOORALM,ON,RM#",
                        "DOORALM,OFF#",
                        true,
                        model.getCommandStatusFromSharedPreferences("DOORALM,ON,RM#"),
                        if (model.tracerType == "m500") intArrayOf(0, 1) else intArrayOf(0, 1, 2))
                }

                view.createTracerSettingsSwitchRow(
                    "هشدار روشن و خاموش کردن خودرو",
                    "ACCALM,ON,RM,10#",
                    "ACCALM,OFF#",
                    "ACCALM,ON,RM,10#",
                    "ACCALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("ACCALM,ON,RM,10#"),
                    intArrayOf(0, 1))

                if (model.tracerType != "m100" && model.tracerType != "m500") {
                    view.createTracerSettingsSwitchRow(
                        "هشدار جابجایی (جرثقیل)",
                        "شعاع",
                        100,
                        1000,
                        "متر",
                        "MOVING,ON,\$,RM#",
                        "MOVING,OFF#",
                        "MOVING,ON,\$,RM#",
                        "MOVING,OFF#",
                        true,
                        model.getCommandStatusFromSharedPreferences("MOVING,ON,\$,RM#"),
                        intArrayOf(0, 1, 2))
                }

                view.createTracerSettingsSwitchRow(
                    "هشدار سرعت غیرمجاز",
                    "میزان حساسیت",
                    50,
                    255,
                    "کیلومتر بر ساعت",
                    "SPEED,ON,5,\$,RM#",
                    "SPEED,OFF#",
                    "SPEED,ON,5,\$,RM#",
                    "SPEED,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("SPEED,ON,5,\$,RM#"),
                    intArrayOf(0, 1))

                if (model.tracerType != "m100" && model.tracerType != "m500") {
                    // Unlike most switches, the disable command here is a full SENSORSET line with
                    // fixed values and not an OFF form. The slider fills the $ with 1 to 3, and
                    // the empty unit shows a bare number.
                    view.createTracerSettingsSwitchRow(
                        "هشدار ضربه",
                        "میزان قدرت ضربه",
                        1,
                        3,
                        "",
                        "SENSORSET,10,1,\$,RM#",
                        "SENSORSET,10,1,5,1#",
                        "SENSORSET,10,1,\$,RM#",
                        "SENSORSET,10,1,5,1#",
                        true,
                        model.getCommandStatusFromSharedPreferences("SENSORSET,10,1,\$,RM#"),
                        intArrayOf(0, 1, 2))
                }

                // Only m100 is narrowed to two receive methods here; the other five types get
                // three.
                view.createTracerSettingsSwitchRow(
                    "هشدار لرزه",
                    "SENALM,ON,RM#",
                    "SENALM,OFF#",
                    "SENALM,ON,RM#",
                    "SENALM,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("SENALM,ON,RM#"),
                    if (model.tracerType == "m100") intArrayOf(0, 1) else intArrayOf(0, 1, 2))

                // Relay switch built for every type in this branch.
                view.createTracerSettingsSwitchRow(
                    "خاموش کردن خودرو",
                    "RELAY,1#",
                    "RELAY,0#",
                    "RELAY,1#",
                    "RELAY,0#",
                    true,
                    model.getCommandStatusFromSharedPreferences("RELAY,1#"))
            }
        }
    }

    /**
     * Rebuilds the device-settings tab: admin and owner numbers, monitoring, status queries,
     * reboots and, on some types, balance and custom commands. It uses the same clear-then-build
     * pattern and the same exact match on tracerType as the alarm tab.
     */
    override fun onTracerSettingClicked() {
        view.removeTracerSettingsRootChildren()
        // An unmatched type leaves this tab empty, just as it does on the alarm tab.
        when (model.tracerType) {
            "basicnew", "tk80", "tk103" -> {
                // The edit-text button layout mirrors showEditTextDialog: title, subtitle, default
                // text, minimum valid length, SMS template, online template and flag. The field
                // starts filled with "09", and input shorter than 11 characters counts as invalid;
                // the typed number takes the place of the $.
                view.createTracerSettingsButtonRow("تعریف شماره مدیر",
                    "شماره موبایل مدیر",
                    "09",
                    11,
                    "ADMIN123456 \$",
                    null,
                    false)

                view.createTracerSettingsButtonRow("تعریف شماره صاحب ردیاب",
                    "شماره موبایل صاحب ردیاب",
                    "09",
                    11,
                    "CENTERNUM123456 \$",
                    null,
                    false)

                view.createTracerSettingsButtonRow("حذف شماره مدیر",
                    "شماره موبایل مدیر",
                    "09",
                    11,
                    "NOADMIN123456 \$",
                    null,
                    false)

                // Monitoring is a stateful switch, so its on/off state is saved under
                // "MONITOR123456" and restored the next time the tab is built.
                view.createTracerSettingsSwitchRow("شنود",
                    "MONITOR123456",
                    "TRACKER123456",
                    null,
                    null,
                    false,
                    model.getCommandStatusFromSharedPreferences("MONITOR123456"))

                view.createTracerSettingsButtonRow("درخواست وضعیت ردیاب و باتری",
                    "Check123456",
                    null,
                    false)

                view.createTracerSettingsButtonRow("راه اندازی مجدد ردیاب",
                    "Reset123456",
                    null,
                    false)
            }

            "co303" -> {
                // The define rows of this type start from "+98" and need at least 12 characters,
                // while its remove-admin row keeps the "09" and 11 settings.
                view.createTracerSettingsButtonRow("تعریف شماره مدیر",
                    "شماره موبایل مدیر",
                    "+98",
                    12,
                    "ADMIN123456 \$",
                    null,
                    false)

                view.createTracerSettingsButtonRow("تعریف شماره صاحب ردیاب",
                    "شماره موبایل صاحب ردیاب",
                    "+98",
                    12,
                    "CENTERNUM123456 \$",
                    null,
                    false)

                view.createTracerSettingsButtonRow("حذف شماره مدیر",
                    "شماره موبایل مدیر",
                    "09",
                    11,
                    "NOADMIN123456 \$",
                    null,
                    false)

                // This row removes with a fixed command and needs no number, so it uses the
                // four-argument button layout.
                view.createTracerSettingsButtonRow("حذف شماره صاحب ردیاب",
                    "NOCENTERNUM123456",
                    null,
                    false)

                view.createTracerSettingsSwitchRow("شنود",
                    "MONITOR123456",
                    "TRACKER123456",
                    null,
                    null,
                    false,
                    model.getCommandStatusFromSharedPreferences("MONITOR123456"))

                view.createTracerSettingsButtonRow("درخواست وضعیت ردیاب و باتری",
                    "Check123456",
                    null,
                    false)

                view.createTracerSettingsButtonRow("راه اندازی مجدد ردیاب",
                    "Reset123456",
                    null,
                    false)
            }

            "riva101" -> {
                // This type defines its owner with SETADMIN, where the other SMS-only types use
                // CENTERNUM.
                view.createTracerSettingsButtonRow("تعریف شماره مدیر",
                    "شماره موبایل مدیر",
                    "09",
                    11,
                    "ADMIN123456 \$",
                    null,
                    false)

                view.createTracerSettingsButtonRow("تعریف شماره صاحب ردیاب",
                    "شماره موبایل صاحب ردیاب",
                    "09",
                    11,
                    "SETADMIN123456 \$",
                    null,
                    false)

                view.createTracerSettingsButtonRow("حذف شماره مدیر",
                    "شماره موبایل مدیر",
                    "09",
                    11,
                    "NOADMIN123456 \$",
                    null,
                    false)

                // The three monitoring rows here are separate buttons, not one switch, so nothing
                // about monitoring is saved for this type.
                view.createTracerSettingsButtonRow("تایید شنود برای تمامی ادمین ها",
                    "ALLMONITOR",
                    null,
                    false)

                view.createTracerSettingsButtonRow("تایید شنود فقط برای صاحب ردیاب",
                    "RESTRICTMONITOR",
                    null,
                    false)

                view.createTracerSettingsButtonRow("لغو شنود",
                    "CLOSEMONITOR",
                    null,
                    false)

                view.createTracerSettingsButtonRow("درخواست وضعیت ردیاب و باتری",
                    "TCP",
                    null,
                    false)

                view.createTracerSettingsButtonRow("درخواست لینک گوگل",
                    "GOOGLE",
                    null,
                    false)

                view.createTracerSettingsButtonRow("راه اندازی مجدد ردیاب",
                    "REBOOT123456",
                    null,
                    false)
            }
            "gp021n" -> {
                // Every row below goes through the online-capable layout, except the call-request
                // and balance rows, which pass false.
                view.createTracerSettingsButtonRow("مشاهده شماره مدیرها",
                    "SOS#",
                    "SOS#",
                    true)

                // The admin row layout is: which slot, title, subtitle, default, minimum length,
                // SMS template, online template and flag. A tap reaches onShowSetAdmin with that
                // slot. The template's num1 lines up with the first number, which the dialog
                // supplies.
                view.createTracerSettingsAdminRow("first",
                    "تعریف مدیر اول (Admin)",
                    "شماره موبایل مدیر اول",
                    "09",
                    11,
                    "SOS,A,num1#",
                    "SOS,A,num1#",
                    true)

                // The num1,num2 template needs the first number again. That is why onShowSetAdmin
                // refuses the second slot until a first admin of at least 8 characters is stored.
                view.createTracerSettingsAdminRow("second",
                    "تعریف مدیر دوم (Admin)",
                    "شماره موبایل مدیر دوم",
                    "09",
                    11,
                    "SOS,A,num1,num2#",
                    "SOS,A,num1,num2#",
                    true)

                // The third slot needs both earlier numbers stored, since its template lists num1,
                // num2 and num3.
                view.createTracerSettingsAdminRow("third",
                    "تعریف مدیر سوم (Admin)",
                    "شماره موبایل مدیر سوم",
                    "09",
                    11,
                    "SOS,A,num1,num2,num3#",
                    "SOS,A,num1,num2,num3#",
                    true)

                // Delete rows send a fixed command. Nothing in the presenter clears the stored
                // numbers that onShowSetAdmin reads; onSaveAdmin is the only writer shown.
                view.createTracerSettingsButtonRow("حذف مدیر اول",
                    "SOS,D,1#",
                    "SOS,D,1#",
                    true)

                view.createTracerSettingsButtonRow("حذف مدیر دوم",
                    "SOS,D,2#",
                    "SOS,D,2#",
                    true)

                view.createTracerSettingsButtonRow("حذف مدیر سوم",
                    "SOS,D,3#",
                    "SOS,D,3#",
                    true)

                view.createTracerSettingsButtonRow("حذف تمامی مدیر ها (noAdmin)",
                    "SOS,D,1,2,3#",
                    "SOS,D,1,2,3#",
                    true)

                // Online-capable switches keep their saved state keyed by the enable text, here
                // "JC,1#", the same way SMS-only switches do.
                view.createTracerSettingsSwitchRow("فعال سازی لغو تماس دو طرفه",
                    "JC,1#",
                    "JC,0#",
                    "JC,1#",
                    "JC,0#",
                    true,
                    model.getCommandStatusFromSharedPreferences("JC,1#"))

                view.createTracerSettingsSwitchRow("فعال سازی حالت سایلنت",
                    "LS,1#",
                    "LS,0#",
                    "LS,1#",
                    "LS,0#",
                    true,
                    model.getCommandStatusFromSharedPreferences("LS,1#"))

                // A fixed command with no confirmation step in the presenter; whether the view
                // asks first is up to createTracerSettingsButtonRow.
                view.createTracerSettingsButtonRow("خاموش کردن ردیاب",
                    "SHUTDOWN#",
                    "SHUTDOWN#",
                    true)

                view.createTracerSettingsButtonRow("درخواست وضعیت ردیاب و باتری",
                    "STATUS#",
                    "STATUS#",
                    true)

                // Although an online string is given, the flag is false, so onSendCommand only
                // ever sends this by SMS. With the send method set to 1 it shows the warning
                // instead.
                view.createTracerSettingsButtonRow("درخواست تماس از سوی ردیاب",
                    "JT#",
                    "JT#",
                    false)

                view.createTracerSettingsButtonRow("درخواست لینک گوگل",
                    "URL#",
                    "URL#",
                    true)

                view.createTracerSettingsButtonRow("راه اندازی مجدد ردیاب",
                    "RESET#",
                    "RESET#",
                    true)

                // The four balance and tariff rows all pass false, so they are sent by SMS only;
                // each command wraps a code that ends in two hashes.
                view.createTracerSettingsButtonRow("مشاهده شارژ ایرانسل",
                    "BALANCE,*141*1##",
                    "BALANCE,*141*1##",
                    false)

                view.createTracerSettingsButtonRow("مشاهده شارژ همراه‌اول",
                    "BALANCE,*140*11##",
                    "BALANCE,*140*11##",
                    false)

                view.createTracerSettingsButtonRow("فعال‌سازی تعرفه آزاد ایرانسل",
                    "BALANCE,*555*3*4*1##",
                    "BALANCE,*555*3*4*1##",
                    false)

                view.createTracerSettingsButtonRow("فعال‌سازی تعرفه آزاد همراه‌اول",
                    "BALANCE,*10*231##",
                    "BALANCE,*10*231##",
                    false)
            }
            "gp027n" -> {
                // Same rows as the previous type without the JC and LS switches and the shutdown
                // button.
                view.createTracerSettingsButtonRow("مشاهده شماره مدیرها",
                    "SOS#",
                    "SOS#",
                    true)

                view.createTracerSettingsAdminRow("first",
                    "تعریف مدیر اول (Admin)",
                    "شماره موبایل مدیر اول",
                    "09",
                    11,
                    "SOS,A,num1#",
                    "SOS,A,num1#",
                    true)

                view.createTracerSettingsAdminRow("second",
                    "تعریف مدیر دوم (Admin)",
                    "شماره موبایل مدیر دوم",
                    "09",
                    11,
                    "SOS,A,num1,num2#",
                    "SOS,A,num1,num2#",
                    true)

                view.createTracerSettingsAdminRow("third",
                    "تعریف مدیر سوم (Admin)",
                    "شماره موبایل مدیر سوم",
                    "09",
                    11,
                    "SOS,A,num1,num2,num3#",
                    "SOS,A,num1,num2,num3#",
                    true)

                view.createTracerSettingsButtonRow("حذف مدیر اول",
                    "SOS,D,1#",
                    "SOS,D,1#",
                    true)

                view.createTracerSettingsButtonRow("حذف مدیر دوم",
                    "SOS,D,2#",
                    "SOS,D,2#",
                    true)

                view.createTracerSettingsButtonRow("حذف مدیر سوم",
                    "SOS,D,3#",
                    "SOS,D,3#",
                    true)

                view.createTracerSettingsButtonRow("حذف تمامی مدیر ها (noAdmin)",
                    "SOS,D,1,2,3#",
                    "SOS,D,1,2,3#",
                    true)

                view.createTracerSettingsButtonRow("درخواست وضعیت ردیاب و باتری",
                    "STATUS#",
                    "STATUS#",
                    true)

                view.createTracerSettingsButtonRow("درخواست تماس از سوی ردیاب",
                    "JT#",
                    "JT#",
                    false)

                view.createTracerSettingsButtonRow("درخواست لینک گوگل",
                    "URL#",
                    "URL#",
                    true)

                view.createTracerSettingsButtonRow("راه اندازی مجدد ردیاب",
                    "RESET#",
                    "RESET#",
                    true)

                view.createTracerSettingsButtonRow("مشاهده شارژ ایرانسل",
                    "BALANCE,*141*1##",
                    "BALANCE,*141*1##",
                    false)

                view.createTracerSettingsButtonRow("مشاهده شارژ همراه‌اول",
                    "BALANCE,*140*11##",
                    "BALANCE,*140*11##",
                    false)

                view.createTracerSettingsButtonRow("فعال‌سازی تعرفه آزاد ایرانسل",
                    "BALANCE,*555*3*4*1##",
                    "BALANCE,*555*3*4*1##",
                    false)

                view.createTracerSettingsButtonRow("فعال‌سازی تعرفه آزاد همراه‌اول",
                    "BALANCE,*10*231##",
                    "BALANCE,*10*231##",
                    false)
            }
            "plus" -> {
                // The hash-style SMS-only type defines and removes the admin with the typed number
                // placed at the $ between hashes.
                view.createTracerSettingsButtonRow("تعریف شماره مدیر",
                    "شماره موبایل مدیر",
                    "09",
                    11,
                    "#admin#123456#\$#",
                    null,
                    false)

                view.createTracerSettingsButtonRow("حذف شماره مدیر",
                    "شماره موبایل مدیر",
                    "09",
                    11,
                    "#noadmin#123456#\$#",
                    null,
                    false)

                view.createTracerSettingsSwitchRow("شنود",
                    "#monitor#123456#",
                    "#tracker#123456#",
                    null,
                    null,
                    false,
                    model.getCommandStatusFromSharedPreferences("#monitor#123456#"))

                view.createTracerSettingsButtonRow("درخواست لینک گوگل",
                    "#smslink#123456#",
                    null,
                    false)

                // "TCP" is the same status command the riva101 branch sends; it is SMS-only here
                // as well.
                view.createTracerSettingsButtonRow("درخواست وضعیت ردیاب و باتری",
                    "TCP",
                    null,
                    false)

                view.createTracerSettingsButtonRow("راه اندازی مجدد ردیاب",
                    "#reboot#123456#",
                    null,
                    false)
            }
            "m500-plus", "m700", "m300-plus" -> {
                // The ninth argument true maps to onShowSetAdmin's with98Prefix parameter, which
                // is passed on to showSetAdminDialog. The missing tenth argument leaves the
                // storage suffix to the view's default.
                view.createTracerSettingsAdminRow("first",
                    "تعریف مدیر اول",
                    "شماره موبایل مدیر اول",
                    "09",
                    11,
                    "CENTER,A,num1#",
                    "CENTER,A,num1#",
                    true,
                    true)

                view.createTracerSettingsAdminRow("second",
                    "تعریف مدیر دوم",
                    "شماره موبایل مدیر دوم",
                    "09",
                    11,
                    "CENTER,A,num1,num2#",
                    "CENTER,A,num1,num2#",
                    true,
                    true)

                view.createTracerSettingsAdminRow("third",
                    "تعریف مدیر سوم",
                    "شماره موبایل مدیر سوم",
                    "09",
                    11,
                    "CENTER,A,num1,num2,num3#",
                    "CENTER,A,num1,num2,num3#",
                    true,
                    true)

                // These view and delete buttons act on the CENTER list that the three rows above
                // fill.
                view.createTracerSettingsButtonRow("مشاهده شماره‌های مدیر",
                    "CENTER#",
                    "CENTER#",
                    true)

                view.createTracerSettingsButtonRow("حذف تمامی مدیرها",
                    "CENTER,D,1,2,3#",
                    "CENTER,D,1,2,3#",
                    true)

                view.createTracerSettingsButtonRow("حذف مدیر اول",
                    "CENTER,D,1#",
                    "CENTER,D,1#",
                    true)

                view.createTracerSettingsButtonRow("حذف مدیر دوم",
                    "CENTER,D,2#",
                    "CENTER,D,2#",
                    true)

                view.createTracerSettingsButtonRow("حذف مدیر سوم",
                    "CENTER,D,3#",
                    "CENTER,D,3#",
                    true)

                // m700 gets none of the SOS-number rows or the call-count row in this block.
                if (model.tracerType != "m700") {
                    // Passing "SOS" as the suffix stores these numbers under keys such as
                    // "firstSOS" and "secondSOS". They are kept apart from the CENTER admin
                    // numbers above, so the second SOS slot checks "firstSOS" and not "first".
                    view.createTracerSettingsAdminRow("first",
                        "تعریف شماره‌ی کلید‌ SOS(اضطراری) اول",
                        "شماره موبایل SOS اول",
                        "09",
                        11,
                        "SOS,A,num1#",
                        "SOS,A,num1#",
                        true,
                        true,
                        "SOS")

                    view.createTracerSettingsAdminRow("second",
                        "تعریف شماره‌ی کلید SOS(اضطراری) دوم",
                        "شماره موبایل SOS دوم",
                        "09",
                        11,
                        "SOS,A,num1,num2#",
                        "SOS,A,num1,num2#",
                        true,
                        true,
                        "SOS")

                    view.createTracerSettingsAdminRow("third",
                        "تعریف شماره‌ی کلید SOS(اضطراری) سوم",
                        "شماره موبایل SOS سوم",
                        "09",
                        11,
                        "SOS,A,num1,num2,num3#",
                        "SOS,A,num1,num2,num3#",
                        true,
                        true,
                        "SOS")

                    view.createTracerSettingsButtonRow("حذف شماره‌ی کلید SOS(اضطراری) اول",
                        "SOS,D,1#",
                        "SOS,D,1#",
                        true)

                    view.createTracerSettingsButtonRow("حذف شماره‌ی کلید SOS(اضطراری) دوم",
                        "SOS,D,2#",
                        "SOS,D,2#",
                        true)

                    view.createTracerSettingsButtonRow("حذف شماره‌ی کلید SOS(اضطراری) سوم",
                        "SOS,D,3#",
                        "SOS,D,3#",
                        true)

                    view.createTracerSettingsButtonRow("مشاهده شماره‌های کلید SOS(اضطراری)",
                        "SOS#",
                        "SOS#",
                        true)

                    // The seek button layout mirrors the second showSeekBarDialog overload: title,
                    // subtitle, min, max, unit, SMS, online and flag. A count from 1 to 3 fills
                    // the single $.
                    view.createTracerSettingsButtonRow("تعداد دفعات تماس با شماره‌های SOS(اضطراری)",
                        "تعداد",
                        1,
                        3,
                        "دفعه",
                        "CALL,\$#",
                        "CALL,\$#",
                        true)
                }

                // The double-seek button layout mirrors the twelve-argument
                // showDoubleSeekBarDialog. Both sliders run from 10 to 6000 seconds, and their
                // values go into $ and $$.
                view.createTracerSettingsButtonRow("زمان‌بندی ارسال لوکیشن",
                    "در حالت روشن",
                    "در حالت خاموش",
                    10,
                    6000,
                    10,
                    6000,
                    "ثانیه",
                    "ثانیه",
                    "TIMER,\$,\$\$#",
                    "TIMER,\$,\$\$#",
                    true)

                // Distance seek from 50 to 1000 that fills the one $ in "DISTANCE,$#".
                view.createTracerSettingsButtonRow("متراژ ارسال لوکیشن",
                    "متراژ",
                    50,
                    1000,
                    "متر",
                    "DISTANCE,\$#",
                    "DISTANCE,\$#",
                    true)

                // Online-capable switch whose saved state is keyed by "DOOR,1#".
                view.createTracerSettingsSwitchRow("فعال سازی قطب مثبت شستی لادری",
                    "DOOR,1#",
                    "DOOR,0#",
                    "DOOR,1#",
                    "DOOR,0#",
                    true,
                    model.getCommandStatusFromSharedPreferences("DOOR,1#"))

                // Single seek from 1 to 60, and the value goes into the DEFENSE command; the other
                // types cap the same command at 15.
                view.createTracerSettingsButtonRow("زمان شروع حالت دفاعی",
                    "زمان",
                    1,
                    60,
                    "دقیقه",
                    "DEFENSE,\$#",
                    "DEFENSE,\$#",
                    true)

                view.createTracerSettingsButtonRow("حساسیت هشدار لرزش",
                    "میزان حساسیت",
                    1,
                    5,
                    "",
                    "LEVEL,\$#",
                    "LEVEL,\$#",
                    true)

                // The ERELAY, CENTERLOCK and LEDSLEEP switches each keep their own saved state,
                // keyed by their ON command.
                view.createTracerSettingsSwitchRow("سوئیچ مخفی",
                    "ERELAY,ON#",
                    "ERELAY,OFF#",
                    "ERELAY,ON#",
                    "ERELAY,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("ERELAY,ON#"))

                view.createTracerSettingsSwitchRow("قفل شماره‌های مدیر",
                    "CENTERLOCK,ON#",
                    "CENTERLOCK,OFF#",
                    "CENTERLOCK,ON#",
                    "CENTERLOCK,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("CENTERLOCK,ON#"))

                view.createTracerSettingsSwitchRow("خاموش و روشن کردن چراغ‌ دستگاه",
                    "LEDSLEEP,ON#",
                    "LEDSLEEP,OFF#",
                    "LEDSLEEP,ON#",
                    "LEDSLEEP,OFF#",
                    true,
                    model.getCommandStatusFromSharedPreferences("LEDSLEEP,ON#"))

                // Query buttons that take no input; their replies show through
                // showOnlineCommandResponse when they go online.
                view.createTracerSettingsButtonRow("وضعیت عمومی دستگاه",
                    "PARAM#",
                    "PARAM#",
                    true)

                view.createTracerSettingsButtonRow("وضعیت ردیاب و باتری",
                    "STATUS#",
                    "STATUS#",
                    true)

                view.createTracerSettingsButtonRow("دریافت موقعیت آفلاین",
                    "URL#",
                    "URL#",
                    true)

                view.createTracerSettingsButtonRow("دریافت LAT & LONG",
                    "WHERE#",
                    "WHERE#",
                    true)

                view.createTracerSettingsButtonRow("ریستارت دستگاه",
                    "RESET#",
                    "RESET#",
                    true)

                view.createTracerSettingsButtonRow("مشاهده شارژ ایرانسل",
                    "BALANCE,*141*1##",
                    "BALANCE,*141*1##",
                    false)

                view.createTracerSettingsButtonRow("مشاهده شارژ همراه‌اول",
                    "BALANCE,*140*11##",
                    "BALANCE,*140*11##",
                    false)

                view.createTracerSettingsButtonRow("فعال‌سازی تعرفه آزاد ایرانسل",
                    "BALANCE,*555*3*4*1##",
                    "BALANCE,*555*3*4*1##",
                    false)

                view.createTracerSettingsButtonRow("فعال‌سازی تعرفه آزاد همراه‌اول",
                    "BALANCE,*10*231##",
                    "BALANCE,*10*231##",
                    false)

                // The default text is empty and one character is enough to be valid. Both
                // templates are a lone $, so whatever the user types makes up the entire command.
                view.createTracerSettingsButtonRow("دستور سفارشی",
                    "متن دستور",
                    "",
                    1,
                    "\$",
                    "\$",
                    true)
            }
            "wg010e", "m100", "m500", "gt06f", "gt06n", "m100n" -> {
                // This branch mixes SOS admin slots with a single CENTER owner number that uses
                // the plain edit-text layout, since it needs no earlier number.
                view.createTracerSettingsButtonRow("مشاهده شماره مدیرها",
                    "SOS#",
                    "SOS#",
                    true)

                view.createTracerSettingsAdminRow("first",
                    "تعریف مدیر اول (Admin)",
                    "شماره موبایل مدیر اول",
                    "09",
                    11,
                    "SOS,A,num1#",
                    "SOS,A,num1#",
                    true)

                view.createTracerSettingsAdminRow("second",
                    "تعریف مدیر دوم (Admin)",
                    "شماره موبایل مدیر دوم",
                    "09",
                    11,
                    "SOS,A,num1,num2#",
                    "SOS,A,num1,num2#",
                    true)

                view.createTracerSettingsAdminRow("third",
                    "تعریف مدیر سوم (Admin)",
                    "شماره موبایل مدیر سوم",
                    "09",
                    11,
                    "SOS,A,num1,num2,num3#",
                    "SOS,A,num1,num2,num3#",
                    true)

                // The owner number is a single slot, so it is an edit-text button and not an admin
                // row, and nothing here stores it.
                view.createTracerSettingsButtonRow("تعریف شماره صاحب ردیاب",
                    "شماره موبایل صاحب ردیاب",
                    "09",
                    11,
                    "CENTER,A,\$#",
                    "CENTER,A,\$#",
                    true)

                view.createTracerSettingsButtonRow("حذف مدیر اول",
                    "SOS,D,1#",
                    "SOS,D,1#",
                    true)

                view.createTracerSettingsButtonRow("حذف مدیر دوم",
                    "SOS,D,2#",
                    "SOS,D,2#",
                    true)

                view.createTracerSettingsButtonRow("حذف مدیر سوم",
                    "SOS,D,3#",
                    "SOS,D,3#",
                    true)

                view.createTracerSettingsButtonRow("حذف تمامی مدیر ها (noAdmin)",
                    "SOS,D,1,2,3#",
                    "SOS,D,1,2,3#",
                    true)

                view.createTracerSettingsButtonRow("حذف شماره صاحب ردیاب",
                    "CENTER,D#",
                    "CENTER,D#",
                    true)

                view.createTracerSettingsButtonRow("مشاهده شماره صاحب ردیاب",
                    "CENTER#",
                    "CENTER#",
                    true)

                // The door-polarity switch is left out for gt06n, m100 and m500.
                if (model.tracerType != "gt06n" && model.tracerType != "m100" && model.tracerType != "m500") {
                    view.createTracerSettingsSwitchRow("فعال سازی قطب مثبت شستی لادری",
                        "DOOR,1#",
                        "DOOR,0#",
                        "DOOR,1#",
                        "DOOR,0#",
                        true,
                        model.getCommandStatusFromSharedPreferences("DOOR,1#"))
                }

                // DEFENSE runs from 1 to 15 minutes here and LEVEL from 1 to 5 in the row below.
                view.createTracerSettingsButtonRow("تنظیم حد زمانی حالت دفاعی",
                    "زمان",
                    1,
                    15,
                    "دقیقه",
                    "DEFENSE,\$#",
                    "DEFENSE,\$#",
                    true)

                view.createTracerSettingsButtonRow("تنظیم حد حساسیت لرزه",
                    "میزان حساسیت",
                    1,
                    5,
                    "",
                    "LEVEL,\$#",
                    "LEVEL,\$#",
                    true)

                view.createTracerSettingsButtonRow("درخواست وضعیت ردیاب و باتری",
                    "STATUS#",
                    "STATUS#",
                    true)

                // The call-request row is left out for m100 and m500, and it is SMS-only for the
                // types that get it.
                if (model.tracerType != "m100" && model.tracerType != "m500") {
                    view.createTracerSettingsButtonRow("درخواست تماس از سوی ردیاب",
                        "JT#",
                        "JT#",
                        false)
                }

                // The find row is left out for the same three types that lose the door switch.
                if (model.tracerType != "gt06n" && model.tracerType != "m100" && model.tracerType != "m500") {
                    view.createTracerSettingsButtonRow("درخواست هشدار پیدا کردن خودرو",
                        "FIND#",
                        "FIND#",
                        true)
                }


                view.createTracerSettingsButtonRow("درخواست لینک گوگل",
                    "URL#",
                    "URL#",
                    true)

                view.createTracerSettingsButtonRow("راه اندازی مجدد ردیاب",
                    "RESET#",
                    "RESET#",
                    true)

                // The four balance and tariff buttons are left out for m100 and m500.
                if (model.tracerType != "m100" && model.tracerType != "m500") {
                    view.createTracerSettingsButtonRow("مشاهده شارژ ایرانسل",
                        "BALANCE,*141*1##",
                        "BALANCE,*141*1##",
                        false)

                    view.createTracerSettingsButtonRow("مشاهده شارژ همراه‌اول",
                        "BALANCE,*140*11##",
                        "BALANCE,*140*11##",
                        false)

                    view.createTracerSettingsButtonRow("فعال‌سازی تعرفه آزاد ایرانسل",
                        "BALANCE,*555*3*4*1##",
                        "BALANCE,*555*3*4*1##",
                        false)

                    view.createTracerSettingsButtonRow("فعال‌سازی تعرفه آزاد همراه‌اول",
                        "BALANCE,*10*231##",
                        "BALANCE,*10*231##",
                        false)
                }

                // Same free-text row as in the m500-plus group: the whole typed text is the
                // command.
                view.createTracerSettingsButtonRow("دستور سفارشی",
                    "متن دستور",
                    "",
                    1,
                    "\$",
                    "\$",
                    true)
            }
            "gt800" -> {
                // This type gets the full admin, owner, door, defense and level set with no
                // per-type conditions.
                view.createTracerSettingsButtonRow("مشاهده شماره مدیرها",
                    "SOS#",
                    "SOS#",
                    true)

                view.createTracerSettingsAdminRow("first",
                    "تعریف مدیر اول (Admin)",
                    "شماره موبایل مدیر اول",
                    "09",
                    11,
                    "SOS,A,num1#",
                    "SOS,A,num1#",
                    true)

                view.createTracerSettingsAdminRow("second",
                    "تعریف مدیر دوم (Admin)",
                    "شماره موبایل مدیر دوم",
                    "09",
                    11,
                    "SOS,A,num1,num2#",
                    "SOS,A,num1,num2#",
                    true)

                view.createTracerSettingsAdminRow("third",
                    "تعریف مدیر سوم (Admin)",
                    "شماره موبایل مدیر سوم",
                    "09",
                    11,
                    "SOS,A,num1,num2,num3#",
                    "SOS,A,num1,num2,num3#",
                    true)

                view.createTracerSettingsButtonRow("تعریف شماره صاحب ردیاب",
                    "شماره موبایل صاحب ردیاب",
                    "09",
                    11,
                    "CENTER,A,\$#",
                    "CENTER,A,\$#",
                    true)

                view.createTracerSettingsButtonRow("حذف مدیر اول",
                    "SOS,D,1#",
                    "SOS,D,1#",
                    true)

                view.createTracerSettingsButtonRow("حذف مدیر دوم",
                    "SOS,D,2#",
                    "SOS,D,2#",
                    true)

                view.createTracerSettingsButtonRow("حذف مدیر سوم",
                    "SOS,D,3#",
                    "SOS,D,3#",
                    true)

                view.createTracerSettingsButtonRow("حذف تمامی مدیر ها (noAdmin)",
                    "SOS,D,1,2,3#",
                    "SOS,D,1,2,3#",
                    true)

                view.createTracerSettingsButtonRow("حذف شماره صاحب ردیاب",
                    "CENTER,D#",
                    "CENTER,D#",
                    true)

                view.createTracerSettingsButtonRow("مشاهده شماره صاحب ردیاب",
                    "CENTER#",
                    "CENTER#",
                    true)

                view.createTracerSettingsSwitchRow("فعال سازی قطب مثبت شستی لادری",
                    "DOOR,1#",
                    "DOOR,0#",
                    "DOOR,1#",
                    "DOOR,0#",
                    true,
                    model.getCommandStatusFromSharedPreferences("DOOR,1#"))

                view.createTracerSettingsButtonRow("تنظیم حد زمانی حالت دفاعی",
                    "زمان",
                    1,
                    15,
                    "دقیقه",
                    "DEFENSE,\$#",
                    "DEFENSE,\$#",
                    true)

                view.createTracerSettingsButtonRow("تنظیم حد حساسیت لرزه",
                    "میزان حساسیت",
                    1,
                    5,
                    "",
                    "LEVEL,\$#",
                    "LEVEL,\$#",
                    true)

                view.createTracerSettingsButtonRow("درخواست وضعیت ردیاب و باتری",
                    "STATUS#",
                    "STATUS#",
                    true)

                view.createTracerSettingsButtonRow("درخواست تماس از سوی ردیاب",
                    "JT#",
                    "JT#",
                    false)

                view.createTracerSettingsButtonRow("درخواست هشدار پیدا کردن خودرو",
                    "FIND#",
                    "FIND#",
                    true)


                view.createTracerSettingsButtonRow("درخواست لینک گوگل",
                    "URL#",
                    "URL#",
                    true)

                view.createTracerSettingsButtonRow("راه اندازی مجدد ردیاب",
                    "RESET#",
                    "RESET#",
                    true)

                view.createTracerSettingsButtonRow("مشاهده شارژ ایرانسل",
                    "BALANCE,*141*1##",
                    "BALANCE,*141*1##",
                    false)

                view.createTracerSettingsButtonRow("مشاهده شارژ همراه‌اول",
                    "BALANCE,*140*11##",
                    "BALANCE,*140*11##",
                    false)

                view.createTracerSettingsButtonRow("فعال‌سازی تعرفه آزاد ایرانسل",
                    "BALANCE,*555*3*4*1##",
                    "BALANCE,*555*3*4*1##",
                    false)

                view.createTracerSettingsButtonRow("فعال‌سازی تعرفه آزاد همراه‌اول",
                    "BALANCE,*10*231##",
                    "BALANCE,*10*231##",
                    false)
            }

            "gm031l", "ob22" -> {
                // This pair gets admin slots, defense, level, status, reboot and balance rows, but
                // no owner number or door switch.
                view.createTracerSettingsButtonRow("مشاهده شماره مدیرها",
                    "SOS#",
                    "SOS#",
                    true)

                view.createTracerSettingsAdminRow("first",
                    "تعریف مدیر اول (Admin)",
                    "شماره موبایل مدیر اول",
                    "09",
                    11,
                    "SOS,A,num1#",
                    "SOS,A,num1#",
                    true)

                view.createTracerSettingsAdminRow("second",
                    "تعریف مدیر دوم (Admin)",
                    "شماره موبایل مدیر دوم",
                    "09",
                    11,
                    "SOS,A,num1,num2#",
                    "SOS,A,num1,num2#",
                    true)

                view.createTracerSettingsAdminRow("third",
                    "تعریف مدیر سوم (Admin)",
                    "شماره موبایل مدیر سوم",
                    "09",
                    11,
                    "SOS,A,num1,num2,num3#",
                    "SOS,A,num1,num2,num3#",
                    true)

                view.createTracerSettingsButtonRow("حذف مدیر اول",
                    "SOS,D,1#",
                    "SOS,D,1#",
                    true)

                view.createTracerSettingsButtonRow("حذف مدیر دوم",
                    "SOS,D,2#",
                    "SOS,D,2#",
                    true)

                view.createTracerSettingsButtonRow("حذف مدیر سوم",
                    "SOS,D,3#",
                    "SOS,D,3#",
                    true)

                view.createTracerSettingsButtonRow("حذف تمامی مدیر ها (noAdmin)",
                    "SOS,D,1,2,3#",
                    "SOS,D,1,2,3#",
                    true)

                view.createTracerSettingsButtonRow("تنظیم حد زمانی حالت دفاعی",
                    "زمان",
                    1,
                    15,
                    "دقیقه",
                    "DEFENSE,\$#",
                    "DEFENSE,\$#",
                    true)

                view.createTracerSettingsButtonRow("تنظیم حد حساسیت لرزه",
                    "میزان حساسیت",
                    1,
                    5,
                    "",
                    "LEVEL,\$#",
                    "LEVEL,\$#",
                    true)

                view.createTracerSettingsButtonRow("درخواست وضعیت ردیاب و باتری",
                    "STATUS#",
                    "STATUS#",
                    true)

                view.createTracerSettingsButtonRow("درخواست لینک گوگل",
                    "URL#",
                    "URL#",
                    true)

                view.createTracerSettingsButtonRow("راه اندازی مجدد ردیاب",
                    "RESET#",
                    "RESET#",
                    true)

                view.createTracerSettingsButtonRow("مشاهده شارژ ایرانسل",
                    "BALANCE,*141*1##",
                    "BALANCE,*141*1##",
                    false)

                view.createTracerSettingsButtonRow("مشاهده شارژ همراه‌اول",
                    "BALANCE,*140*11##",
                    "BALANCE,*140*11##",
                    false)

                view.createTracerSettingsButtonRow("فعال‌سازی تعرفه آزاد ایرانسل",
                    "BALANCE,*555*3*4*1##",
                    "BALANCE,*555*3*4*1##",
                    false)

                view.createTracerSettingsButtonRow("فعال‌سازی تعرفه آزاد همراه‌اول",
                    "BALANCE,*10*231##",
                    "BALANCE,*10*231##",
                    false)
            }
        }
    }

    // The switch-row dialogs below are opened only while the switch is off, so their listeners never
    // take the disable path and get no disable commands. The switch stands for its row: a view's
    // findViewById finds the view itself when the id matches.
    fun onShowConsiderReceiveMethodsDialog(title: String, receiveMethods: IntArray, enableActionSMS: String, enableActionOC: String?, canBeSendViaOnlineCommand: Boolean, imageViewSwitch: ImageView) {
        // Builds the receive-method listener and clicks it at once, so the dialog opens without a
        // real tap. The listener takes receiveMethods before title, unlike this method's parameter
        // order.
        SwitchRowReceiveMethodClickListener(view, imageViewSwitch, "", null, canBeSendViaOnlineCommand, enableActionSMS, receiveMethods, title, enableActionOC).onClick(imageViewSwitch)
    }

    fun showSeekBarDialog(rowEditTextType: RowEditTextType, title: String, subTitle: String, minSeek: Int, maxSeek: Int, unit: String, enableActionSMS: String, enableActionOC: String?, canBeSendViaOnlineCommand: Boolean, imageViewSwitch: ImageView, receiveMethods: IntArray? = null) {
        // The listener takes maxSeek before minSeek, the reverse of this method's parameters;
        // swapping them back would invert the slider range.
        SwitchRowSeekClickListener(view, imageViewSwitch, "", null, canBeSendViaOnlineCommand, enableActionSMS, title, subTitle, maxSeek, minSeek, unit, receiveMethods, enableActionOC).onClick(imageViewSwitch)
    }

    // Button rows pass their title as commandId and no switch; their dialogs send without either.
    fun showEditTextDialog(rowEditTextType: RowEditTextType, title: String, subTitle: String, defaultValue: String, minValidInputTextLength: Int, actionSMS: String, actionOC: String?, canBeSendViaOnlineCommand: Boolean, commandId: String, imageViewSwitch: ImageView?) {
        // Builds the edit-text listener with the same text, length and command arguments and fires
        // its click straight away; defaultValue is the text the field starts with.
        TracerSettingsEditTextRowListener(view, title, subTitle, defaultValue, minValidInputTextLength, actionSMS, actionOC, canBeSendViaOnlineCommand).onClick(view)
    }

    fun showSeekBarDialog(rowEditTextType: RowEditTextType, title: String, subTitle: String, minSeek: Int, maxSeek: Int, unit: String, actionSMS: String, actionOC: String?, canBeSendViaOnlineCommand: Boolean, commandId: String, imageViewSwitch: ImageView?) {
        // As with the switch variant, max is passed before min.
        SeekBarRowClickListener(view, title, subTitle, maxSeek, minSeek, unit, actionSMS, actionOC, canBeSendViaOnlineCommand).onClick(view)
    }

    fun showDoubleSeekBarDialog(title: String, subTitle1: String, subTitle2: String, minSeek1: Int, maxSeek1: Int, minSeek2: Int, maxSeek2: Int, unit1: String, unit2: String, enableActionSMS: String, enableActionOC: String?, canBeSendViaOnlineCommand: Boolean, imageViewSwitch: ImageView, m500300PlusAccMode: Boolean, receiveMethods: IntArray? = null) {
        // Argument order for this listener: each slider's max, min and unit, then the ACC-mode
        // flag, then the second unit, the receive methods and the online enable command.
        SwitchRowClickListener(view, imageViewSwitch, "", null, canBeSendViaOnlineCommand, enableActionSMS, title, subTitle1, subTitle2, maxSeek1, minSeek1, unit1, maxSeek2, minSeek2, m500300PlusAccMode, unit2, receiveMethods, enableActionOC).onClick(imageViewSwitch)
    }

    fun showDoubleSeekBarDialog(title: String, subTitle1: String, subTitle2: String, minSeek1: Int, maxSeek1: Int, minSeek2: Int, maxSeek2: Int, unit1: String, unit2: String, actionSMS: String, actionOC: String?, canBeSendViaOnlineCommand: Boolean) {
        // Button-row version of the double seek: same max-before-min order per slider, and no
        // switch, receive methods or ACC-mode flag.
        TracerSettingsDoubleSeekBarListener(view, title, subTitle1, subTitle2, maxSeek1, minSeek1, unit1, maxSeek2, minSeek2, unit2, actionSMS, actionOC, canBeSendViaOnlineCommand).onClick(view)
    }

    /**
     * Opens the admin dialog for one slot, handing it the numbers already stored for the earlier
     * slots so the num1 and num2 parts of the template can be filled. The suffix picks which list
     * is read: empty for plain admins, "SOS" for the SOS rows. A slot other than first, second or
     * third does nothing.
     */
    override fun onShowSetAdmin(which: String, title: String, subTitle: String, defaultValue: String, minValidInputTextLength: Int, actionSMS: String, actionOC: String?, canBeSendViaOnlineCommand: Boolean, with98Prefix: Boolean, saveCommandSuffix: String) {
        // Both stored numbers are read up front, even when which is "first" and neither is used.
        val firstAdmin = model.getCommandValueInSharedPreferences("first$saveCommandSuffix")
        val secondAdmin = model.getCommandValueInSharedPreferences("second$saveCommandSuffix")
        when (which) {
            "first" -> view.showSetAdminDialog("", "", title, subTitle, defaultValue, minValidInputTextLength, actionSMS, actionOC, canBeSendViaOnlineCommand, with98Prefix, saveCommandSuffix)
            "second" -> {
                // Only the length check decides, since any value of 8 or more characters is not
                // empty. A stored 11-character number opens the dialog, while a 7-character value
                // or nothing stored shows the incomplete_firstAdmin warning.
                if (firstAdmin.isNotEmpty() && firstAdmin.length >= 8) {
                    view.showSetAdminDialog(firstAdmin, "", title, subTitle, defaultValue, minValidInputTextLength, actionSMS, actionOC, canBeSendViaOnlineCommand, with98Prefix, saveCommandSuffix)
                } else {
                    view.showMessage(R.string.incomplete_firstAdmin, TopAlert.AlertType.Warning)
                }
            }
            "third" -> {
                // Both numbers must have at least 8 characters. If either falls short, the message
                // is incomplete_secondAdmin, even when it is the first number that is missing.
                if (firstAdmin.length >= 8 && secondAdmin.length >= 8) {
                    view.showSetAdminDialog(firstAdmin, secondAdmin, title, subTitle, defaultValue, minValidInputTextLength, actionSMS, actionOC, canBeSendViaOnlineCommand, with98Prefix, saveCommandSuffix)
                } else {
                    view.showMessage(R.string.incomplete_secondAdmin, TopAlert.AlertType.Warning)
                }
            }
        }
    }

    /**
     * The key is which plus suffix, for example "second" + "SOS" gives "secondSOS", the same key
     * onShowSetAdmin reads.
     */
    override fun onSaveAdmin(which: String, saveCommandSuffix: String, phoneNumber: String) {
        model.saveCommandValueInSharedPreferences(which + saveCommandSuffix, phoneNumber)
    }

    /**
     * Sends a stateless command, such as a button row, choosing the channel from the stored send
     * method. Null is passed for the switch and command id, so a reply later toggles nothing and
     * saves nothing.
     */
    override fun onSendCommand(smsCommand: String, onlineCommand: String?, canBeSendViaOnlineCommand: Boolean) {
        // Reading the code: 0 and 1 go online when the row allows it; 2 sends SMS. When the row
        // doesn't allow online, 1 refuses and any other value sends SMS. Only 0 falls back to SMS
        // after a poll timeout.
        val result = model.getSendCommandMethodFromSharedPreferences()
        if (canBeSendViaOnlineCommand) {
            when (result) {
                // Any value other than 0, 1 or 2 matches no branch when online is allowed, so
                // nothing is sent and no progress is shown.
                0, 1 -> {
                    view.progressBarManager(true)
                    // The !! throws if a row sets the flag true without an online command. The SMS
                    // text is converted here and handed along, so it is ready if the poll later
                    // falls back to SMS.
                    model.sendOnlineCommand(StringServices.toEnglish(onlineCommand!!), StringServices.toEnglish(smsCommand), null, null)
                }
                2 -> {
                    model.sendSMS(StringServices.toEnglish(smsCommand))
                }
            }
        } else {
            // Setting 1 means online only, so a row that can't go online is refused with a warning
            // and nothing is sent.
            if (result == 1) {
                view.showMessage(R.string.can_not_send_by_online_command, TopAlert.AlertType.Warning)
            } else {
                model.sendSMS(StringServices.toEnglish(smsCommand))
            }
        }
    }

    /**
     * Switch-row version: the switch is toggled and its new state saved only once the command is
     * known to be sent. SMS sends right away; online waits until the poll returns status 3.
     */
    override fun onSendCommand(smsCommand: String, onlineCommand: String?, canBeSendViaOnlineCommand: Boolean, imageViewSwitch: ImageView?, commandId: String?) {
        if (canBeSendViaOnlineCommand) {
            val result = model.getSendCommandMethodFromSharedPreferences()
            when (result) {
                0, 1 -> {
                    view.progressBarManager(true)
                    // Unlike the other overload, the SMS text is passed on unconverted; the
                    // fallback in onCheckOnlineCommandResponse converts it before sending.
                    model.sendOnlineCommand(StringServices.toEnglish(onlineCommand!!), smsCommand, imageViewSwitch, commandId)
                }
                2 -> {
                    // The toggle must come before the save, because the saved value is read from
                    // the tag after toggleSwitch has run. Saving first would store the state from
                    // before the tap.
                    view.toggleSwitch(imageViewSwitch)
                    if (commandId != null && imageViewSwitch != null) {
                        model.saveCommandStatusInSharedPreferences(commandId, imageViewSwitch.tag == "1")
                    }
                    model.sendSMS(StringServices.toEnglish(smsCommand))
                }
            }
        } else if (model.getSendCommandMethodFromSharedPreferences() == 1) {
            // The switch is not toggled, so it keeps showing its old state when the send is
            // refused.
            view.showMessage(R.string.can_not_send_by_online_command, TopAlert.AlertType.Warning)
        } else {
            // SMS sending needs no reply, so the switch is flipped and saved before the SMS goes
            // out.
            view.toggleSwitch(imageViewSwitch)
            if (commandId != null && imageViewSwitch != null) {
                model.saveCommandStatusInSharedPreferences(commandId, imageViewSwitch.tag == "1")
            }
            model.sendSMS(StringServices.toEnglish(smsCommand))
        }
    }

    /**
     * Receives the server's accepted reply for an online send and starts polling for its outcome.
     * The switch and command id are carried through every poll so the final status can toggle and
     * save the right row.
     */
    override fun onSendOnlineCommandResponse(sendOnlineCommandResponse: SendOnlineCommandResponse?, smsCommand: String, imageViewSwitch: ImageView?, commandId: String?) {

        // The !! throws if the model delivers a null reply. The token is stored in the shared
        // field that every later poll reads.
        lastSendOnlineCommandToken = sendOnlineCommandResponse!!.data.token

        // The first check goes out 2000 ms later, and the poll start time is taken only then. The
        // 40 second window therefore begins at that first check, not at this reply.
        handler.postDelayed({
            model.checkOnlineCommandResponse(lastSendOnlineCommandToken, smsCommand, imageViewSwitch, commandId)
            // This is set right after the first check is requested, and the later polls do not
            // reset it, so every repeat is measured against the same start.
            pollingStartTime = System.currentTimeMillis()
        }, 2000)
    }

    /**
     * Handles each poll result. With replies arriving at once, checks go out every 2 seconds from
     * the start time; the check at about 42 seconds is the first whose reply falls past 40,000 ms,
     * so the loop ends after roughly 22 checks.
     */
    override fun onCheckOnlineCommandResponse(checkOnlineCommandResponse: CheckOnlineCommandResponse?, smsCommand: String, imageViewSwitch: ImageView?, commandId: String?) {
        // The !! throws on a null result. Statuses 1 and 2 keep polling and 3 finishes; any other
        // status schedules nothing more, and the progress bar stays on.
        when (checkOnlineCommandResponse!!.requestStatus) {
            1, 2 -> {
                // Keep polling for up to 40 seconds, then fall back to SMS or report a server error
                if (System.currentTimeMillis() - pollingStartTime <= 40 * 1000) {
                    // Each repeat is posted only after the previous reply comes back, so there is
                    // never more than one poll in flight for a command.
                    handler.postDelayed({
                        model.checkOnlineCommandResponse(lastSendOnlineCommandToken, smsCommand, imageViewSwitch, commandId)
                    }, 2000)
                } else {
                    // Once time runs out the progress bar is hidden before either the SMS fallback
                    // or the error message.
                    view.progressBarManager(false)
                    // Only setting 0 falls back to SMS, toggling and saving the switch just as a
                    // direct SMS send would. Setting 1 reports a server error and leaves the
                    // switch unchanged.
                    if (model.getSendCommandMethodFromSharedPreferences() == 0) {
                        view.toggleSwitch(imageViewSwitch)
                        if (commandId != null && imageViewSwitch != null) {
                            model.saveCommandStatusInSharedPreferences(commandId, imageViewSwitch.tag == "1")
                        }
                        model.sendSMS(StringServices.toEnglish(smsCommand))
                    } else {
                        view.showMessage(R.string.server_err, TopAlert.AlertType.Error)
                    }
                }
            }
            3 -> {
                // Status 3 is the only path that shows the device's reply and then toggles and
                // saves the switch for an online send.
                view.progressBarManager(false)
                view.showOnlineCommandResponse(checkOnlineCommandResponse.data.response)
                view.toggleSwitch(imageViewSwitch)
                if (commandId != null && imageViewSwitch != null) {
                    model.saveCommandStatusInSharedPreferences(commandId, imageViewSwitch.tag == "1")
                }
            }
        }
    }

    /**
     * Hides the progress bar for any failed API call, including a failed poll. No further poll is
     * scheduled, so polling for that command ends here.
     */
    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?) {
        view.progressBarManager(false)
        // -1 is treated as no HTTP reply at all and gets the generic internet message. Any other
        // code is turned into text by RetrofitErrorHandler from the code and body.
        if (errorCode != -1) {
            val errorMessage = RetrofitErrorHandler(errorCode, errorBody).message

            view.showMessage(errorMessage, TopAlert.AlertType.Error)

        } else {
            view.showMessage(R.string.internet_err, TopAlert.AlertType.Error)
        }
    }

    // The polls still pending when the screen closes are dropped.
    fun onDestroy() {
        // Passing null as the token removes every callback and message posted to this Handler, not
        // just one runnable.
        handler.removeCallbacksAndMessages(null)
    }
}
