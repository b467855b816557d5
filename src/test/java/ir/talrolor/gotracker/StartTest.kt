/*
 * Robolectric tests of the app's start: launch builds the launcher activity, which sends
 * clients/init and then leads to the login screen, an update prompt, a try-again row, or a fresh
 * login with stored credentials. Each test gets a fresh StandInServer, may put a token, phone
 * number, password and pin into SharedPreferenceHelper first, and waits until the wanted activity
 * is asked for. The server's request log shows which calls were made.
 */
package ir.talrolor.gotracker

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import org.robolectric.RuntimeEnvironment
import ir.talrolor.gotracker.Activity.FingerPrint.FingerPrintActivity
import ir.talrolor.gotracker.Activity.Login.LoginActivity
import ir.talrolor.gotracker.Activity.Main.MainActivity
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

/** The start: the launcher activity from the manifest, clients/init, and the stored login. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = TestServer.fresh()
    }

    /**
     * Stores a valid token for a new user together with the given password, so each test chooses
     * whether the repeated login succeeds; a pin is stored only when one is given.
     */
    private fun storeLogin(password: String, pin: String? = null) {
        val user = server.store.addUser("09120000001", "secret1", "Sara")
        SharedPreferenceHelper.setValue("token", server.store.login(user))
        SharedPreferenceHelper.setValue("phoneNumber", user.mobile)
        SharedPreferenceHelper.setValue("password", password)
        pin?.let { SharedPreferenceHelper.setValue("pin", it) }
    }

    @Test
    fun firstStartSendsInitAndOpensLogin() {
        // With nothing stored, init is followed by the login screen.
        launch()
        waitUntil { startedActivity() == LoginActivity::class.java.name }
        assertTrue(server.requests.contains("GET /api/v1/clients/init"))
    }

    @Test
    fun otherVersionPromptsUpdateThatCanBeSkippedOrOpened() {
        // A server-reported version that differs from the app's own brings up the update prompt.
        server.androidVersion = "1.7.0"
        launch()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("نسخه جدید برنامه آماده است", dialog.findViewById<VazirTextView>(R.id.textView_message).text.toString())
        dialog.findViewById<View>(R.id.textView_submit).performClick()
        val update = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, update.action)
        assertEquals(server.updateUrl, update.dataString)
        // Cancel on the same dialog lets the start continue to login.
        dialog.findViewById<View>(R.id.textView_cancel).performClick()
        waitUntil { startedActivity() == LoginActivity::class.java.name }
    }

    @Test
    fun unreachableServerShowsTryAgainThatResendsInit() {
        server.offline = true
        val splash = launch()
        // The splash screen stays in place, and its try-again row is what resends init.
        waitUntil { splash.findViewById<View>(R.id.linearLayout_tryAgain).visibility == View.VISIBLE }
        assertEquals(splash.getString(R.string.internet_err), alertText())
        server.offline = false
        splash.findViewById<LinearLayout>(R.id.linearLayout_tryAgain).performClick()
        waitUntil { startedActivity() == LoginActivity::class.java.name }
    }

    @Test
    fun storedLoginLogsInAgainAndOpensMainOrThePinScreen() {
        storeLogin("secret1")
        launch()
        // A stored password that matches logs in again and loads the profile before Main opens;
        // the stored profile then holds the user's name.
        waitUntil { startedActivity() == MainActivity::class.java.name }
        assertTrue(server.requests.containsAll(listOf("POST /api/v1/auth/login", "GET /api/v1/profile")))
        assertTrue(SharedPreferenceHelper.getString("profile").contains("Sara"))

        // With a pin stored, the second launch goes to the pin screen instead; launch clears
        // earlier started activities, so Main from the first run is not seen.
        SharedPreferenceHelper.setValue("pin", "1234")
        launch()
        waitUntil { startedActivity() == FingerPrintActivity::class.java.name }
    }

    @Test
    fun refusedStoredLoginUnsubscribesClearsAndOpensLogin() {
        // The stored password no longer matches the server's, so the login is refused.
        storeLogin("changed-elsewhere")
        // The subscription keyed by the stored notification_key_md5 must be removed from the
        // server.
        server.store.subscriptions["abc"] = "push-key"
        SharedPreferenceHelper.setValue("notification_key_md5", "abc")
        launch()
        waitUntil { startedActivity() == LoginActivity::class.java.name && server.store.subscriptions.isEmpty() }
        // The token is cleared to an empty string.
        assertEquals("", SharedPreferenceHelper.getString("token"))
    }
}
