/*
 * Drives TracerSettingsActivity under Robolectric against a server that setUp makes fresh for each
 * test, and checks the commands its rows produce. open() registers a user, device and tracer once
 * per type, passes the tracer through the server's JSON into a TracerModel and starts the screen
 * with it. Reopening with the same type reuses that tracer, which is how remembered switch states
 * and numbers are checked. Rows are found by title text and dialogs by a view they contain. Each
 * send is read back as the SMS intent the screen started or as the server's recorded commands, and
 * online sends are awaited by advancing the main looper.
 */
package ir.talrolor.gotracker

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.google.gson.Gson
import com.ramotion.fluidslider.FluidSlider
import ir.talrolor.gotracker.Activity.Tracers.Setting.TracerSettingsActivity
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import standin.Tracer
import standin.commands
import standin.load
import java.io.File
import java.time.Duration
import java.util.Date

/**
 * The tracer settings screen: its rows, their dialogs and the command they send by SMS or online. Its package is
 * instrumented so that the presenter's 40 s polling limit (System.currentTimeMillis) follows the main looper's clock.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["ir.talrolor.gotracker.Activity.Tracers.Setting"])
class TracerSettingsTest {
    /**
     * Made fresh before every test, so users, devices, tracers and recorded commands never carry
     * over between tests.
     */
    private lateinit var server: StandInServer
    /**
     * The tracer open() created last; kept across reopenings of the same type so the screen shows
     * what it stored before.
     */
    private lateinit var tracer: Tracer
    /**
     * The screen open() built most recently; every row, tab and switch helper searches this one.
     */
    private lateinit var screen: TracerSettingsActivity
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = TestServer.fresh()
    }

    /** Opens the screen as TracersView does, for a tracer of the given type as the server returns it. */
    private fun open(type: String = "m500-plus"): TracerSettingsActivity {
        // A new user, device and tracer are made only on the first call or when the type changes:
        // open() followed by open() reuses one tracer, while open("plus") after open() makes
        // another.
        if (!::tracer.isInitialized || tracer.device.typeCode != type) {
            // The user count keeps phone numbers distinct: with no users yet the number is 0912 +
            // 0 + 000000 = 09120000000, and logging in sets the token the screen's requests carry.
            val user = server.store.addUser("0912${server.store.users.size}000000", "secret1")
            Auth.token = server.store.login(user)
            // The device count likewise ends the IMEI, so the first device gets 359710000000000;
            // the expiry is one day (86,400,000 ms) ahead of now.
            val device = server.store.addDevice("35971000000000${server.store.devices.size}", "GT-1", "1111", Date(System.currentTimeMillis() + 86_400_000L), type)
            tracer = server.store.addTracer(user, device, "Car", simNumber = "09350000001")
        }
        // Serialising with the server's Gson and reading back with a plain Gson gives the
        // TracerModel the app would parse from a server reply.
        val model = Gson().fromJson(server.gson.toJson(tracer.toJson()), TracerModel::class.java)
        val intent = Intent(app, TracerSettingsActivity::class.java).putExtra("tracer", model)
        // setup() takes the activity through create, start and resume, so its rows exist before
        // the test looks for them.
        screen = Robolectric.buildActivity(TracerSettingsActivity::class.java, intent).setup().get()
        return screen
    }

    /**
     * Rows are the direct children of the settings root in on-screen order; titles() relies on
     * that order.
     */
    private fun rows(): List<View> = screen.findViewById<LinearLayout>(R.id.linearLayout_tracerSettingsRoot).let { root -> (0 until root.childCount).map { root.getChildAt(it) } }
    /**
     * A row is either a switch row (textView_title_rtss) or a button row (textView_title_rtsb);
     * the second lookup covers whichever the first missed.
     */
    private fun title(row: View) = (row.findViewById<TextView>(R.id.textView_title_rtss) ?: row.findViewById(R.id.textView_title_rtsb)).text.toString()
    private fun titles() = rows().map(::title)
    /**
     * Zero-width non-joiners (U+200C) are stripped on both sides, so a title written with or
     * without one, as in the two SOS titles, still matches; single() fails if none or several rows
     * match.
     */
    private fun row(title: String) = rows().single { title(it).replace("\u200C", "") == title.replace("\u200C", "") }
    private fun switch(title: String): ImageView = row(title).findViewById(R.id.imageView_switch_rtss)
    private fun press(title: String) = row(title).findViewById<View>(R.id.textView_setAndSend_rtsb).performClick()
    private fun tab(id: Int) = screen.findViewById<View>(id).performClick()
    /**
     * Closed dialogs stay in ShadowDialog's shown list, so the newest one still showing that holds
     * the given view is taken.
     */
    private fun dialog(id: Int): Dialog = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(id) != null }
    private fun <T : View> Dialog.view(id: Int): T = findViewById(id)

    /** The SMS the app handed to the messaging app (its body), or null. */
    private fun sms(): String? = shadowOf(app).nextStartedActivity?.let {
        // Every SMS must be a SENDTO addressed to the SIM number open() gave the tracer.
        assertEquals(Intent.ACTION_SENDTO, it.action)
        assertEquals("smsto:09350000001", it.dataString)
        it.getStringExtra("sms_body")
    }

    /** Runs the main looper two seconds of its clock at a time (the app polls on Handler delays). */
    private fun pump(condition: () -> Boolean) {
        // The deadline is 30 s of System.currentTimeMillis; the test fails if the condition is
        // still false by then.
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            assertTrue("condition not met", System.currentTimeMillis() < end)
            // Advancing the looper clock 2 s per step lets Handler delays and the presenter's
            // polling limit elapse without real waiting, while the short sleep gives other threads
            // real time to answer between steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            Thread.sleep(20)
        }
    }

    @Test
    fun everyTracerOfTheStartDataOpensWithRows() {
        // Loads a prepared data set and opens the screen once per tracer of that user, checking
        // only that every type yields rows.
        server.load(File("stubs/start-data.json"))
        val user = server.store.user("09120000000")!!
        Auth.token = server.store.login(user)
        server.store.tracersOf(user).forEach {
            val model = Gson().fromJson(server.gson.toJson(it.toJson()), TracerModel::class.java)
            screen = Robolectric.buildActivity(TracerSettingsActivity::class.java, Intent(app, TracerSettingsActivity::class.java).putExtra("tracer", model)).setup().get()
            assertTrue(it.title, rows().isNotEmpty())
        }
    }

    @Test
    fun alarmAndTracerTabsListTheRowsOfTheTracersTypeAndBackCloses() {
        // The "plus" type shows three alarm rows; the tracer tab lists six others, and switching
        // back brings the same three.
        open("plus")
        assertEquals(listOf("هشدار روشن و خاموش کردن خودرو", "هشدار سرعت غیرمجاز", "خاموش کردن خودرو"), titles())
        tab(R.id.textView_tracerSetting)
        assertEquals(listOf("تعریف شماره مدیر", "حذف شماره مدیر", "شنود", "درخواست لینک گوگل", "درخواست وضعیت ردیاب و باتری", "راه اندازی مجدد ردیاب"), titles())
        tab(R.id.textView_alarmSetting)
        assertEquals(3, titles().size)
        // Back finishes the screen rather than opening another.
        screen.findViewById<View>(R.id.imageView_back).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun plainSwitchSendsEnableThenDisableAndIsRememberedOnReopen() {
        open()
        // A switch that is off sends its enable command at once with code 1 and marks its tag "1".
        switch("هشدار لرزه").performClick()
        assertEquals("SENALM,ON,1#", sms())
        assertEquals("1", switch("هشدار لرزه").tag)
        switch("هشدار لرزه").performClick()
        // Pressing again sends the disable form, which carries no code.
        assertEquals("SENALM,OFF#", sms())
        switch("هشدار لرزه").performClick()
        // A third press turns it on again; its SMS is drained so the reopened screen is judged on
        // stored state alone.
        sms()
        open()
        // The reopened screen shows the last state sent, and a switch never touched stays "0".
        assertEquals("1", switch("هشدار لرزه").tag)
        assertEquals("0", switch("هشدار باز شدن درب خودرو").tag)
    }

    @Test
    fun receiveMethodChosenInTheDialogGoesIntoTheCommand() {
        open()
        // This switch asks for a receive method first; the spinner offers three codes, and
        // position 2 puts code 2 into the command.
        switch("هشدار باز شدن درب خودرو").performClick()
        val d = dialog(R.id.spinner_receive_method_tsrm)
        assertEquals(3, d.view<Spinner>(R.id.spinner_receive_method_tsrm).adapter.count)
        d.view<Spinner>(R.id.spinner_receive_method_tsrm).setSelection(2)
        d.view<View>(R.id.textView_submit_tsrm).performClick()
        assertEquals("DOORALM,ON,2#", sms())
        assertEquals("1", switch("هشدار باز شدن درب خودرو").tag)
        // Without code 0, the first entry stands for code 1.
        screen.presenter.onShowConsiderReceiveMethodsDialog("T", intArrayOf(1, 2), "SENALM,ON,RM#", null, false, switch("هشدار لرزه"))
        // Submitting without touching the spinner takes its first entry.
        dialog(R.id.spinner_receive_method_tsrm).view<View>(R.id.textView_submit_tsrm).performClick()
        assertEquals("SENALM,ON,1#", sms())
    }

    @Test
    fun slidersAndTextInputPutTheChosenValuesIntoTheCommand() {
        open()
        // The power alarm dialog has one slider and a receive method spinner: at position 0.5 the
        // label reads 31 with its unit, spinner position 1 puts code 1 in the command, and 300
        // follows.
        switch("هشدار قطع برق دستگاه").performClick()
        var d = dialog(R.id.fluidSlider)
        d.view<FluidSlider>(R.id.fluidSlider).position = 0.5f
        assertEquals("31 ثانیه", d.view<TextView>(R.id.textView_valueAndUnit).text.toString())
        d.view<Spinner>(R.id.spinner_receive_method).setSelection(1)
        d.view<View>(R.id.textView_submit).performClick()
        assertEquals("POWERALM,ON,1,31,300#", sms())

        // The two-slider dialog is submitted with its spinner untouched, so code 0 precedes the
        // slider values in the command.
        switch("هشدار ضعف باتری خودرو").performClick()
        d = dialog(R.id.fluidSlider2)
        d.view<FluidSlider>(R.id.fluidSlider1).position = 1f
        d.view<FluidSlider>(R.id.fluidSlider2).position = 0.5f
        d.view<View>(R.id.textView_submit).performClick()
        assertEquals("EXBATALM,ON,0,13,160,150#", sms())

        tab(R.id.textView_tracerSetting)
        press("متراژ ارسال لوکیشن")
        d = dialog(R.id.fluidSlider)
        // Slider dialogs on the tracer tab hide the receive method section; position 0.2 here
        // gives DISTANCE,240#.
        assertEquals(View.GONE, d.view<View>(R.id.linearLayout_receive_method).visibility)
        d.view<FluidSlider>(R.id.fluidSlider).position = 0.2f
        d.view<View>(R.id.textView_submit).performClick()
        assertEquals("DISTANCE,240#", sms())

        press("زمان‌بندی ارسال لوکیشن")
        d = dialog(R.id.fluidSlider2)
        d.view<FluidSlider>(R.id.fluidSlider2).position = 1f
        d.view<View>(R.id.textView_submit).performClick()
        assertEquals("TIMER,10,6000#", sms())

        press("دستور سفارشی")
        d = dialog(R.id.editText_tsret)
        // Empty text is refused with a toast and no SMS; typed text then goes out verbatim as the
        // command.
        d.view<View>(R.id.textView_submit_tsret).performClick()
        assertEquals(app.getString(R.string.incomplete_inputs), ShadowToast.getTextOfLatestToast())
        assertNull(sms())
        d.view<EditText>(R.id.editText_tsret).setText("APN,mtnirancell#")
        d.view<View>(R.id.textView_submit_tsret).performClick()
        assertEquals("APN,mtnirancell#", sms())
    }

    /**
     * Presses a button row and submits the number typed into the text dialog it opens.
     */
    private fun setNumber(title: String, number: String) {
        press(title)
        val d = dialog(R.id.editText_tsret)
        d.view<EditText>(R.id.editText_tsret).setText(number)
        d.view<View>(R.id.textView_submit_tsret).performClick()
    }

    @Test
    fun adminAndSosNumbersNeedTheEarlierOnesAndAreRemembered() {
        open()
        tab(R.id.textView_tracerSetting)
        // The second and third admin need the one before set first, and the alert names the
        // missing one.
        press("تعریف مدیر دوم")
        assertEquals(app.getString(R.string.incomplete_firstAdmin), alertText())
        press("تعریف مدیر سوم")
        assertEquals(app.getString(R.string.incomplete_secondAdmin), alertText())
        setNumber("تعریف مدیر اول", "0912")
        assertEquals(app.getString(R.string.incomplete_inputs), ShadowToast.getTextOfLatestToast())
        assertNull(sms())
        // A valid number goes out with its leading 0 replaced by 98, so 09121111111 becomes
        // 989121111111.
        setNumber("تعریف مدیر اول", "09121111111")
        assertEquals("CENTER,A,989121111111#", sms())
        // Each admin command repeats every number set so far, in order, not just the new one.
        setNumber("تعریف مدیر دوم", "09122222222")
        assertEquals("CENTER,A,989121111111,989122222222#", sms())
        // SOS numbers are kept apart from the admin numbers.
        press("تعریف شماره‌ی کلید SOS(اضطراری) دوم")
        assertEquals(app.getString(R.string.incomplete_firstAdmin), alertText())
        setNumber("تعریف شماره‌ی کلید‌ SOS(اضطراری) اول", "09123333333")
        assertEquals("SOS,A,989123333333#", sms())

        // Reopening the same tracer keeps the stored admin and SOS numbers, so the third admin and
        // second SOS entries now pass and list the earlier ones.
        open()
        tab(R.id.textView_tracerSetting)
        setNumber("تعریف مدیر سوم", "09124444444")
        assertEquals("CENTER,A,989121111111,989122222222,989124444444#", sms())
        setNumber("تعریف شماره‌ی کلید SOS(اضطراری) دوم", "09125555555")
        assertEquals("SOS,A,989123333333,989125555555#", sms())
    }

    @Test
    fun bySmsTheMessagingAppOpensToTheTracersSimWithTheCommand() {
        open()
        tab(R.id.textView_tracerSetting)
        press("وضعیت ردیاب و باتری")
        assertEquals("STATUS#", sms())
        // Sending by SMS records nothing on the server.
        assertTrue(server.commands.commands.isEmpty())
    }

    @Test
    fun onlineCommandShowsTheDevicesAnswerAndCopiesIt() {
        // Send method position 1 is online only: a reply dialog is expected and no SMS.
        SharedPreferenceHelper.setValue("send_command_method_position", 1)
        open()
        switch("هشدار لرزه").performClick()
        // The answer arrives asynchronously, so the looper is pumped until the response dialog
        // shows.
        pump { ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(R.id.textView_message_ocr) != null } }
        assertEquals("SENALM,ON,1#", server.commands.commands.single().text)
        // The server's reply is shown, copied to the clipboard with a confirming toast, and the
        // switch is still marked on.
        assertEquals("OK: SENALM,ON,1#", dialog(R.id.textView_message_ocr).view<TextView>(R.id.textView_message_ocr).text.toString())
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        assertEquals("OK: SENALM,ON,1#", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(app.getString(R.string.copy_onilne_command_response), ShadowToast.getTextOfLatestToast())
        assertEquals("1", switch("هشدار لرزه").tag)
        assertNull(sms())
    }

    @Test
    fun unansweredOnlineCommandFallsBackToSmsOrEndsInServerError() {
        // Position 0 sends online first and falls back to SMS when no answer comes.
        SharedPreferenceHelper.setValue("send_command_method_position", 0)
        open()
        // A silenced tracer never answers, so the app waits out its polling limit while pump
        // advances the clock.
        server.commands.silence(tracer)
        switch("هشدار لرزه").performClick()
        var sent: String? = null
        pump { sms()?.also { sent = it } != null }
        assertEquals("SENALM,ON,1#", sent)
        assertEquals("1", switch("هشدار لرزه").tag)

        SharedPreferenceHelper.setValue("send_command_method_position", 1)
        open()
        tab(R.id.textView_tracerSetting)
        press("وضعیت ردیاب و باتری")
        // With online only there is no fallback; the unanswered command ends in the server error
        // alert.
        pump { alertText() == app.getString(R.string.server_err) }
        assertNull(sms())
        // One command from each half reached the server: the silenced SENALM and the STATUS.
        assertEquals(2, server.commands.commands.size)
    }

    @Test
    fun onlineOnlyRefusesAnSmsOnlyCommandAndShowsServerErrors() {
        SharedPreferenceHelper.setValue("send_command_method_position", 1)
        open()
        tab(R.id.textView_tracerSetting)
        press("مشاهده شارژ ایرانسل")
        // A row that can only go by SMS is refused while online only is chosen.
        assertEquals(app.getString(R.string.can_not_send_by_online_command), alertText())
        assertNull(sms())

        // With the tracer gone from the store, the server's own error text appears in the alert;
        // with the server offline, the app's internet error appears instead.
        server.store.tracers.remove(tracer)
        press("وضعیت ردیاب و باتری")
        waitUntil { alertText() == "ردیاب یافت نشد" }
        server.offline = true
        press("وضعیت ردیاب و باتری")
        waitUntil { alertText() == app.getString(R.string.internet_err) }
    }
}
