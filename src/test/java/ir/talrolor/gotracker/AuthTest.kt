/*
 * These Robolectric tests drive the account screens by typing into fields and clicking real views.
 * They then check the outcome through the alert text, the next started activity, and state on the
 * server (its store and log) or in SharedPreferenceHelper. Network replies arrive asynchronously,
 * so the tests wait for results with waitUntil. Timed UI, such as warning popups, the code
 * countdown and delayed finishes, is advanced by idling the main Looper. Every test starts from
 * the server built in setUp, which holds one registered account, and the helpers below wrap the
 * repeated find-and-act steps.
 */
package ir.talrolor.gotracker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ViewSwitcher
import ir.talrolor.gotracker.Activity.About.AboutActivity
import ir.talrolor.gotracker.Activity.FingerPrint.FingerPrintActivity
import ir.talrolor.gotracker.Activity.ForgetPassword.ForgetPasswordActivity
import ir.talrolor.gotracker.Activity.Login.LoginActivity
import ir.talrolor.gotracker.Activity.Main.MainActivity
import ir.talrolor.gotracker.Activity.Register.RegisterActivity
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowFingerprintManager
import standin.StandInServer
import java.time.Duration

/** The account screens: Login, Register, Forget password, the PIN/fingerprint lock and About. */
@RunWith(RobolectricTestRunner::class)
class AuthTest {
    /**
     * Replaced in setUp before every test. The register test relies on its store holding only the
     * account added there.
     */
    private lateinit var server: StandInServer
    /**
     * A getter, so that each use asks Robolectric for the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = TestServer.fresh()
        // The one account that the login and forget-password tests sign in with. Its mobile is
        // also the number the register test finds already taken.
        server.store.addUser("09120000001", "secret1", "Sara", "0012345678")
    }

    /**
     * setup() drives the activity through create, start and resume, so its views exist and its
     * listeners are attached before the test clicks anything.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(type, intent).setup().get()
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * performClick runs the view's click listener synchronously on the test thread.
     */
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Removes the next intent from the application's queue of started activities, so that each
     * call sees a later launch.
     */
    private fun next(): Intent = shadowOf(app).nextStartedActivity
    /**
     * Advances the main Looper's clock and runs every posted task whose delay falls within the
     * given time.
     */
    private fun idle(time: Duration) = shadowOf(Looper.getMainLooper()).idleFor(time)
    /**
     * Clicks the submit button and checks the warning text at once, without waiting, so validation
     * must refuse the input before any network call.
     */
    private fun warns(activity: Activity, button: Int, message: Int) {
        activity.click(button)
        assertEquals(activity.getString(message), alertText())
    }

    @Test
    fun loginWarnsLogsInStoresWhenKeptAndShowsServerRefusal() {
        val login = open(LoginActivity::class.java)
        // Seven digits, which is too short to pass phone validation.
        login.type(R.id.editText_phoneNumber, "0912000")
        warns(login, R.id.textView_login, R.string.invalid_phoneNumber)
        // Kept so the test can check later that the first warning closed too, not only the newest
        // one.
        val first = shadowOf(app).latestPopupWindow
        login.type(R.id.editText_phoneNumber, "09120000001")
        login.type(R.id.editText_password, "sec")
        warns(login, R.id.textView_login, R.string.invalid_password)
        val latest = shadowOf(app).latestPopupWindow
        assertTrue(latest.isShowing)
        // Two seconds of idle time is enough for both warning popups to close by themselves.
        idle(Duration.ofMillis(2000))
        assertFalse(first.isShowing || latest.isShowing)
        // This passes the length check but is not the account's password, so the refusal has to
        // come from the server.
        login.type(R.id.editText_password, "secret2")
        login.click(R.id.textView_login)
        waitUntil { alertText() == "شماره موبایل یا رمز عبور اشتباه است" }
        // A refused login must leave the screen open for another try.
        assertFalse(login.isFinishing)

        login.type(R.id.editText_password, "secret1")
        login.click(R.id.textView_login)
        waitUntil { startedActivity() == MainActivity::class.java.name }
        assertTrue(login.isFinishing)
        // Without the keep-me box, login still opens the main screen, but it leaves the token
        // preference empty.
        assertEquals("", SharedPreferenceHelper.getString("token"))

        // Takes the first MainActivity intent off the queue so the later check sees the second
        // login's launch.
        next()
        val kept = open(LoginActivity::class.java)
        kept.type(R.id.editText_phoneNumber, "09120000001")
        kept.type(R.id.editText_password, "secret1")
        kept.findViewById<CheckBox>(R.id.checkBox_keepMeLogin).isChecked = true
        kept.click(R.id.textView_login)
        // Waits for the push key rather than the launch, since the key may be written after the
        // main screen starts.
        waitUntil { SharedPreferenceHelper.getString("notification_key_md5").isNotEmpty() }
        assertEquals(MainActivity::class.java.name, startedActivity())
        // The saved key must be one the server recorded as a subscription.
        assertTrue(server.store.subscriptions.containsKey(SharedPreferenceHelper.getString("notification_key_md5")))
        // The saved token must map, on the server, to the account added in setUp.
        assertEquals("Sara", server.store.tokens[SharedPreferenceHelper.getString("token")]?.name)
        assertTrue(SharedPreferenceHelper.getString("profile").contains("Sara"))
        assertEquals("09120000001", SharedPreferenceHelper.getString("phoneNumber"))
        assertEquals("secret1", SharedPreferenceHelper.getString("password"))
    }

    @Test
    fun loginOpensRegisterForgetPasswordAndAbout() {
        val login = open(LoginActivity::class.java)
        // Each link must start its own screen while the login screen stays open underneath.
        mapOf(R.id.textView_register to RegisterActivity::class.java, R.id.textView_forgetPassword to ForgetPasswordActivity::class.java,
            R.id.textView_about to AboutActivity::class.java).forEach { (id, type) ->
            login.click(id)
            // next() consumes each intent, so every pass of the loop reads its own launch.
            assertEquals(type.name, next().component?.className)
        }
        assertFalse(login.isFinishing)
    }

    @Test
    fun showPasswordTogglesMaskingOnEachScreen() {
        // The forget-password screen's password field has its own id, which is why the field is
        // paired with each screen.
        listOf(LoginActivity::class.java to R.id.editText_password, RegisterActivity::class.java to R.id.editText_password,
            ForgetPasswordActivity::class.java to R.id.editText_newPassword).forEach { (type, field) ->
            val screen = open(type)
            val password = screen.findViewById<EditText>(field)
            // The field starts masked.
            assertTrue(password.transformationMethod is PasswordTransformationMethod)
            screen.click(R.id.imageView_showPassword)
            assertFalse(password.transformationMethod is PasswordTransformationMethod)
            // The hint follows the mode: spaced digits when the password is shown, stars when it
            // is masked.
            assertEquals("1 2 3 4", password.hint.toString())
            // A second click masks the field again.
            screen.click(R.id.imageView_showPassword)
            assertTrue(password.transformationMethod is PasswordTransformationMethod)
            assertEquals("****", password.hint.toString())
        }
    }

    @Test
    fun registerChecksEachFieldCreatesTheUserAndRefusesATakenMobile() {
        val register = open(RegisterActivity::class.java)
        // Two characters, which is too short for a full name.
        register.type(R.id.editText_name, "Al")
        warns(register, R.id.textView_register, R.string.invalid_fullName)
        register.type(R.id.editText_name, "Ali Rezaei")
        register.type(R.id.editText_phoneNumber, "0912000")
        // Each step fixes the field refused before it and breaks the next one, so every warning is
        // reached in form order.
        warns(register, R.id.textView_register, R.string.invalid_phoneNumber)
        register.type(R.id.editText_phoneNumber, "09120000001")
        // Nine digits, one short of the ten that pass below.
        register.type(R.id.editText_meliCode, "001234567")
        warns(register, R.id.textView_register, R.string.invalid_meliCode)
        register.type(R.id.editText_meliCode, "0011223344")
        // Three characters are refused; the four-character password below passes.
        register.type(R.id.editText_password, "abc")
        warns(register, R.id.textView_register, R.string.invalid_password)

        register.type(R.id.editText_password, "abcd")
        // The mobile still belongs to the account from setUp, so the server refuses it and adds no
        // one.
        register.click(R.id.textView_register)
        waitUntil { alertText() == "شماره موبایل وارد شده قبلا ثبت شده است" }
        assertEquals(1, server.store.users.size)

        // A free mobile lets registration succeed and logs the new user in.
        register.type(R.id.editText_phoneNumber, "09120000002")
        register.click(R.id.textView_register)
        waitUntil { startedActivity() == MainActivity::class.java.name }
        assertTrue(register.isFinishing)
        val user = server.store.user("09120000002")!!
        assertEquals(listOf("Ali Rezaei", "0011223344", "abcd"), listOf(user.name, user.mcode, user.password))
        // The saved token must resolve to the newly created user, not to the account from setUp.
        assertEquals(user, server.store.tokens[SharedPreferenceHelper.getString("token")])
        assertEquals("abcd", SharedPreferenceHelper.getString("password"))
        // Registration also subscribes for pushes; the test waits until the server holds a
        // subscription.
        waitUntil { server.store.subscriptions.isNotEmpty() }

        val again = open(RegisterActivity::class.java)
        // The login link on the register screen closes that screen.
        again.click(R.id.textView_login)
        assertTrue(again.isFinishing)
    }

    @Test
    fun forgetPasswordSendsACodeCountsDownAndResetsWithTheLoggedCode() {
        val forget = open(ForgetPasswordActivity::class.java)
        // Four digits fail the phone check.
        forget.type(R.id.editText_phoneNumber, "0912")
        warns(forget, R.id.textView_getCode_login, R.string.invalid_phoneNumber)
        forget.type(R.id.editText_phoneNumber, "09120000001")
        forget.click(R.id.textView_getCode_login)
        // Once a code is sent, the code and new-password sections take the place of the phone
        // section.
        waitUntil { forget.shown(R.id.linearLayout_code) }
        assertTrue(forget.shown(R.id.linearLayout_newPassword) && !forget.shown(R.id.linearLayout_phoneNumber))
        // Six seconds in, the timer must read "1 : 5" followed by a digit (between 1:50 and 1:59
        // left), and the bar must sit between 90 and 99.
        idle(Duration.ofSeconds(6))
        assertTrue(forget.findViewById<TextView>(R.id.textView_timer).text.startsWith("1 : 5"))
        assertTrue(forget.findViewById<ProgressBar>(R.id.progressBar).progress in 90..99)
        assertFalse(forget.shown(R.id.textView_tryAgain))
        // Another 120 seconds runs out the countdown, and the retry link appears.
        idle(Duration.ofSeconds(120))
        assertTrue(forget.shown(R.id.textView_tryAgain))

        // Retry brings back the phone section so a second code can be requested.
        forget.click(R.id.textView_tryAgain)
        assertTrue(forget.shown(R.id.linearLayout_phoneNumber) && !forget.shown(R.id.linearLayout_code))
        forget.click(R.id.textView_getCode_login)
        // Waits for the second log entry, which carries the newly sent code.
        waitUntil { forget.shown(R.id.linearLayout_code) && server.log.size == 2 }
        // Takes the five digits that follow "code " in the newest log line.
        val code = Regex("code (\\d{5})").find(server.log.last())!!.groupValues[1]
        // Picks a five-digit value that always differs from the real code, so the server must
        // reject it.
        forget.type(R.id.editText_code, if (code == "11111") "22222" else "11111")
        forget.type(R.id.editText_newPassword, "newpass")
        // The same button now submits the code and the new password.
        forget.click(R.id.textView_getCode_login)
        waitUntil { alertText() == "کد وارد شده اشتباه است یا منقضی شده است" }

        forget.type(R.id.editText_code, code)
        forget.click(R.id.textView_getCode_login)
        waitUntil { alertText() == "رمز عبور شما با موفقیت تغییر یافت !" }
        // The screen closes by itself two seconds after the success message.
        idle(Duration.ofSeconds(2))
        assertTrue(forget.isFinishing)

        // Logging in with the new password proves the reset reached the server.
        val login = open(LoginActivity::class.java)
        login.type(R.id.editText_phoneNumber, "09120000001")
        login.type(R.id.editText_password, "newpass")
        login.click(R.id.textView_login)
        waitUntil { startedActivity() == MainActivity::class.java.name }

        val cancelled = open(ForgetPasswordActivity::class.java)
        // Cancel alone finishes the screen.
        cancelled.click(R.id.textView_cancel)
        assertTrue(cancelled.isFinishing)
    }

    /**
     * Each ViewSwitcher shows child 1 for an entered digit and child 0 for an empty slot.
     */
    private fun dots(pin: Activity) = listOf(R.id.viewSwitcher_firstDot, R.id.viewSwitcher_secondDot, R.id.viewSwitcher_thirdDot,
        R.id.viewSwitcher_fourthDot).map { pin.findViewById<ViewSwitcher>(it).displayedChild }

    /**
     * The expected PIN reaches the lock screen as the "pin" extra.
     */
    private fun openLock() = open(FingerPrintActivity::class.java, Intent(app, FingerPrintActivity::class.java).putExtra("pin", "1234"))

    @Test
    fun pinUnlocksWithTheRightDigitsAndResetsOnAWrongOne() {
        val pin = openLock()
        // Three digits fill the first three dots.
        listOf(R.id.linearLayout_1, R.id.linearLayout_2, R.id.linearLayout_3).forEach { pin.click(it) }
        assertEquals(listOf(1, 1, 1, 0), dots(pin))
        // Clear removes only the last digit.
        pin.click(R.id.linearLayout_clear)
        assertEquals(listOf(1, 1, 0, 0), dots(pin))
        pin.click(R.id.linearLayout_4)
        // The entry 1, 2, 4, 0 differs from 1234, so the fourth digit brings up the warning and
        // empties every dot.
        pin.click(R.id.linearLayout_0)
        assertEquals(pin.getString(R.string.wrong_pin), alertText())
        assertEquals(listOf(0, 0, 0, 0), dots(pin))
        assertFalse(pin.isFinishing)
        // The right four digits open the main screen and close the lock.
        listOf(R.id.linearLayout_1, R.id.linearLayout_2, R.id.linearLayout_3, R.id.linearLayout_4).forEach { pin.click(it) }
        assertEquals(MainActivity::class.java.name, startedActivity())
        assertTrue(pin.isFinishing)
    }

    @Test
    fun fingerprintFromTheSensorUnlocksOrShowsInvalidFinger() {
        // The fingerprint manager's shadow lets the test report hardware, enroll fingerprints and
        // fire scan results.
        val sensor = Shadow.extract<ShadowFingerprintManager>(app.getSystemService(Context.FINGERPRINT_SERVICE))
        sensor.setIsHardwareDetected(true)
        // With hardware present and one fingerprint enrolled, opening the lock shows the scan
        // dialog straight away.
        sensor.setDefaultFingerprints(1)
        val lock = openLock()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertFalse(dialog.findViewById<View>(R.id.textView_invalidFinger).visibility == View.VISIBLE)
        // A failed scan shows the invalid-finger text but keeps the lock open.
        sensor.authenticationFails()
        assertTrue(dialog.findViewById<View>(R.id.textView_invalidFinger).visibility == View.VISIBLE)
        assertFalse(lock.isFinishing)
        // A good scan opens the main screen, finishes the lock and closes the dialog.
        sensor.authenticationSucceeds()
        assertEquals(MainActivity::class.java.name, startedActivity())
        assertTrue(lock.isFinishing)
        assertFalse(dialog.isShowing)

        openLock()
        // On a second lock, Done closes the dialog before any scan result arrives.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.textView_done).performClick()
        assertThrows(IllegalStateException::class.java) { sensor.authenticationSucceeds() }   // the scan stopped with its dialog
    }

    @Test
    fun aboutOpensLinksAndTheSupportDialogsContactsAndGoesBack() {
        val about = open(AboutActivity::class.java)
        // Each link must produce a view intent for its own address.
        mapOf(R.id.linearLayout_website to "https://tracker.example", R.id.linearLayout_telegram to "https://telegram.me/example_channel",
            R.id.linearLayout_instagram to "https://instagram.com/example_instagram").forEach { (id, url) ->
            about.click(id)
            val intent = next()
            assertEquals(Intent.ACTION_VIEW to url, intent.action to intent.dataString)
        }
        // The support dialog stays open after every contact, so several contacts can be tried one
        // after another.
        about.click(R.id.linearLayout_callSupport)
        val dialog = ShadowDialog.getLatestDialog()
        // Phone numbers use a dial intent, while chat links use a view intent.
        mapOf(R.id.textView_phone1 to (Intent.ACTION_DIAL to "tel:09120000001"), R.id.textView_whatsapp2 to (Intent.ACTION_VIEW to "https://wa.me/+989120000002"),
            R.id.textView_telegram1 to (Intent.ACTION_VIEW to "https://telegram.me/example_support")).forEach { (id, expected) ->
            dialog.findViewById<View>(id).performClick()
            val intent = next()
            assertEquals(expected, intent.action to intent.dataString)
            assertTrue(dialog.isShowing)
        }
        dialog.findViewById<View>(R.id.textView_cancel).performClick()
        assertFalse(dialog.isShowing)
        // The back arrow sits inside the toolbar layout, so it is looked up from the toolbar.
        about.findViewById<View>(R.id.toolbar).findViewById<View>(R.id.imageView_back).performClick()
        assertTrue(about.isFinishing)
    }
}
