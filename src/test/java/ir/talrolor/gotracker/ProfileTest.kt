/*
 * Robolectric tests for the profile, edit-profile, password, photo and settings screens, each
 * against a fresh StandInServer. loggedIn() fills Auth and the stored preferences the way Login
 * leaves them, so each screen can be built straight away with open(). Tests type into dialogs,
 * click, and then check toasts, alerts, started activities, the server's user record and the
 * stored preferences. SettingsTest also configures the fingerprint shadow before opening Settings,
 * and reads stored choices back through MainModel, the same reader Main uses.
 */
package ir.talrolor.gotracker

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.hardware.fingerprint.FingerprintManager
import android.net.Uri
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import com.google.gson.Gson
import com.ramotion.fluidslider.FluidSlider
import com.theartofdev.edmodo.cropper.CropImageActivity
import ir.talrolor.gotracker.Activity.FingerPrint.FingerPrintActivity
import ir.talrolor.gotracker.Activity.Main.MainActivity
import ir.talrolor.gotracker.Activity.Main.MainModel
import ir.talrolor.gotracker.Activity.Profile.EditProfile.EditProfileActivity
import ir.talrolor.gotracker.Activity.Profile.ProfileActivity
import ir.talrolor.gotracker.Activity.Settings.SettingsActivity
import ir.talrolor.gotracker.DataModel.LoginModel
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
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
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import standin.User
import java.io.File

private val app get() = RuntimeEnvironment.getApplication()

/** A user logged in as Login leaves it: Auth and the stored token, phone, password and profile. */
private fun StandInServer.loggedIn(photo: String? = null): User {
    val user = store.addUser("09120000001", "secret1", "Sara", "0012345678").also { it.photo = photo }
    Auth.token = store.login(user)
    // Auth.profile is made by turning the user's JSON into a LoginModel, so it carries the
    // server's own field names and values.
    Auth.profile = Gson().fromJson(gson.toJson(user.toJson()), LoginModel::class.java)
    SharedPreferenceHelper.setValue("token", Auth.token)
    SharedPreferenceHelper.setValue("phoneNumber", user.mobile)
    SharedPreferenceHelper.setValue("password", user.password)
    SharedPreferenceHelper.setValue("profile", Gson().toJson(Auth.profile))
    return user
}

/**
 * The default intent is a plain start of the screen; a test may pass an intent another screen
 * started instead.
 */
private fun <T : Activity> open(type: Class<T>, intent: Intent = Intent(app, type)): T =
    Robolectric.buildActivity(type, intent).setup().get()


private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
private fun Dialog.click(id: Int) = findViewById<View>(id).performClick()
private fun Dialog.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
private fun str(id: Int) = app.getString(id)
/**
 * A toggle counts as on when its drawable was created from the on icon's resource.
 */
private fun isOn(toggle: ImageView) = shadowOf(toggle.drawable).createdFromResId == R.drawable.icon_toggle_on

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = TestServer.fresh()
    }

    @Test
    fun profileShowsTheUserAndBackReturnsToMain() {
        val out = java.io.ByteArrayOutputStream()
        // An 8x8 PNG, Base64-encoded below, serves as the stored photo so the profile can decode
        // it into a bitmap.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out)
        server.loggedIn(Base64.encodeToString(out.toByteArray(), Base64.DEFAULT))
        val profile = open(ProfileActivity::class.java)
        assertEquals(listOf("Sara", "0012345678", "09120000001"),
            listOf(profile.text(R.id.textView_name), profile.text(R.id.textView_meliCode), profile.text(R.id.textView_mobile)))
        assertTrue(profile.findViewById<ImageView>(R.id.circleImageView).drawable is BitmapDrawable)
        profile.click(R.id.imageView_back)
        // Back starts Main and finishes Profile.
        assertEquals(MainActivity::class.java.name, startedActivity())
        assertTrue(profile.isFinishing)
    }

    @Test
    fun changePasswordChecksEntriesAndChangesItOnTheServer() {
        val user = server.loggedIn()
        val profile = open(ProfileActivity::class.java)
        // Opens the password dialog, fills its three fields and submits; each call opens a new
        // dialog.
        fun submit(current: String, new: String, repeat: String) {
            profile.click(R.id.textView_passwordUpdate)
            val dialog = ShadowDialog.getLatestDialog()
            dialog.type(R.id.editText_currentPassword, current)
            dialog.type(R.id.editText_newPassword, new)
            dialog.type(R.id.editText_newPasswordRepeat, repeat)
            dialog.click(R.id.textView_submit)
        }
        // Both entries fail the local checks with a toast and never reach the server; the second
        // has a repeat that does not match.
        submit("secret1", "abc", "abc")
        submit("secret1", "newpass1", "newpass2")
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals(str(R.string.invalid_repeatPassword), ShadowToast.getTextOfLatestToast())

        submit("wrong12", "newpass1", "newpass1")
        // A wrong current password is refused by the server, whose message is shown in an alert;
        // the server's password stays unchanged.
        waitUntil { alertText() == "رمز عبور فعلی اشتباه است" }
        assertEquals("secret1", user.password)

        submit("secret1", "newpass1", "newpass1")
        waitUntil { alertText() == str(R.string.edit_password_done) }
        // Success also replaces the stored password used for the next login.
        assertEquals("newpass1", SharedPreferenceHelper.getString("password"))
        launch() // the next start logs in again with the stored new password
        waitUntil { startedActivity() == MainActivity::class.java.name }
    }

    @Test
    fun editProfileChecksFieldsSavesAndOpensProfileWithTheNewValues() {
        val user = server.loggedIn()
        val edit = open(EditProfileActivity::class.java)
        val name = edit.findViewById<EditText>(R.id.editText_name)
        val phone = edit.findViewById<EditText>(R.id.editText_phoneNumber)
        assertEquals("Sara" to "09120000001", name.text.toString() to phone.text.toString())
        name.setText("Al")
        // A name as short as "Al" is refused before any request.
        edit.click(R.id.textView_update)
        assertEquals(str(R.string.invalid_fullName), alertText())
        name.setText("Ali Rezaei")
        // A phone number of seven digits is refused the same way.
        phone.setText("0912111")
        edit.click(R.id.textView_update)
        assertEquals(str(R.string.invalid_phoneNumber), alertText())

        phone.setText("09121112233")
        edit.click(R.id.textView_update)
        // A valid form is sent, and Profile opens once the server accepts it.
        waitUntil { startedActivity() == ProfileActivity::class.java.name }
        assertEquals("Ali Rezaei" to "09121112233", user.name to user.mobile)
        assertEquals("Ali Rezaei", Auth.profile!!.name)
        // The new values reach the server's user, Auth.profile and the stored profile JSON.
        assertEquals("09121112233", Gson().fromJson(SharedPreferenceHelper.getString("profile"), LoginModel::class.java).mobile)
        // Builds Profile from the intent Edit started, to check it shows the new values.
        val profile = open(ProfileActivity::class.java, shadowOf(app).nextStartedActivity)
        assertEquals("Ali Rezaei", profile.text(R.id.textView_name))
        assertEquals("09121112233", profile.text(R.id.textView_mobile))
    }

    @Test
    fun editProfileRefusalShowsTheServerMessageAndCancelOrBackReturnToProfile() {
        server.loggedIn()
        server.store.addUser("09125550000", "x", "Other")
        val edit = open(EditProfileActivity::class.java)
        // A number another user already has; the server refuses it with its own message.
        edit.findViewById<EditText>(R.id.editText_phoneNumber).setText("09125550000")
        edit.click(R.id.textView_update)
        waitUntil { alertText() == "شماره موبایل وارد شده قبلا ثبت شده است" }
        // A refusal leaves Auth.profile as it was, and the edit screen stays open.
        assertEquals("09120000001", Auth.profile!!.mobile)
        assertFalse(edit.isFinishing)

        // Cancel starts Profile and finishes Edit; Back below does the same.
        edit.click(R.id.textView_cancel)
        assertEquals(ProfileActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(edit.isFinishing)
        val again = open(EditProfileActivity::class.java)
        again.onBackPressed()
        assertEquals(ProfileActivity::class.java.name, startedActivity())
        assertTrue(again.isFinishing)
    }

    @Test
    fun changePhotoAsksForStorageThenSendsTheCroppedPictureAndReloadsIt() {
        val user = server.loggedIn()
        val edit = open(EditProfileActivity::class.java)
        val photoView = edit.findViewById<ImageView>(R.id.circleImageView)
        edit.click(R.id.textView_changePic)
        val asked = shadowOf(edit).lastRequestedPermission
        // The storage permissions are asked for under request code 1909.
        assertEquals(1909, asked.requestCode)
        val denied = PackageManager.PERMISSION_DENIED
        edit.onRequestPermissionsResult(1909, asked.requestedPermissions, intArrayOf(denied, denied))
        assertEquals(str(R.string.file_permission), alertText())
        // Four seconds pass after the denial with no new request, so the same request object is
        // still the last one.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4))
        assertSame(asked, shadowOf(edit).lastRequestedPermission)   // a denial is not asked again

        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        val granted = PackageManager.PERMISSION_GRANTED
        // Once granted, the crop screen is started for a result.
        edit.onRequestPermissionsResult(1909, asked.requestedPermissions, intArrayOf(granted, granted))
        val crop = shadowOf(edit).nextStartedActivityForResult
        assertEquals(CropImageActivity::class.java.name, crop.intent.component!!.className)

        // The crop screen asks for a picture; the user picks a 40x20 image.
        val cropper = open(CropImageActivity::class.java, crop.intent)
        // The crop screen asks for a picture with GET_CONTENT.
        val pick = shadowOf(cropper).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val picked = File(app.cacheDir, "picked.png")
        picked.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(cropper).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        assertTrue(cropper.isFinishing)
        // The crop screen's result code and data are handed back to the edit screen as its result.
        shadowOf(edit).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)

        // The upload finishes when Auth.profile gets a photo, which must equal the one the server
        // stored.
        waitUntil { Auth.profile!!.photo != null }
        assertEquals(user.photo, Auth.profile!!.photo)
        assertTrue(server.requests.contains("PUT /api/v1/profile/photo"))
        // The stored profile JSON now has a photo field, and the view shows a bitmap.
        assertTrue(SharedPreferenceHelper.getString("profile").contains("\"photo\""))
        assertTrue(photoView.drawable is BitmapDrawable)
    }
}

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = TestServer.fresh()
    }

    private fun fingerprintDevice(sensor: Boolean, fingers: Int) {
        // The shadow controls whether a sensor exists and how many fingerprints are enrolled.
        val manager = Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java))
        manager.setIsHardwareDetected(sensor)
        manager.setDefaultFingerprints(fingers)
    }

    @Test
    fun pinLockTakesFourDigitsLocksTheNextStartAndSwitchesOff() {
        // A sensor with one enrolled finger, so the lock can be turned on.
        fingerprintDevice(sensor = true, fingers = 1)
        server.loggedIn()
        val settings = open(SettingsActivity::class.java)
        val toggle = settings.findViewById<ImageView>(R.id.imageView_toggle_fingerPrint)
        assertFalse(isOn(toggle))
        toggle.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Three digits are refused with a toast, and the dialog stays open.
        dialog.type(R.id.editText_pin, "123")
        dialog.click(R.id.textView_submit)
        assertEquals(str(R.string.invalid_pin), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        // Four digits are accepted: the dialog closes, the toggle shows on and the pin is stored.
        dialog.type(R.id.editText_pin, "1234")
        dialog.click(R.id.textView_submit)
        assertFalse(dialog.isShowing)
        assertTrue(isOn(toggle))
        assertEquals("1234", SharedPreferenceHelper.getString("pin"))

        // With a pin stored, the next start opens the fingerprint screen.
        launch()
        waitUntil { startedActivity() == FingerPrintActivity::class.java.name }

        toggle.performClick()
        assertFalse(isOn(toggle))
        // Turning the lock off stores "-1" as the pin.
        assertEquals("-1", SharedPreferenceHelper.getString("pin"))
    }

    @Test
    fun withoutSensorOrEnrolledFingerTheLockIsOffAndTheRowWarns() {
        server.loggedIn()
        // Covers no sensor, then a sensor with no enrolled finger.
        for ((sensor, fingers) in listOf(false to 0, true to 0)) {
            fingerprintDevice(sensor, fingers)
            // A stored pin is reset to "-1" when Settings opens on such a device, and the toggle
            // shows off.
            SharedPreferenceHelper.setValue("pin", "1234")
            val settings = open(SettingsActivity::class.java)
            assertFalse(isOn(settings.findViewById(R.id.imageView_toggle_fingerPrint)))
            assertEquals("-1", SharedPreferenceHelper.getString("pin"))
            settings.click(R.id.linearLayout_fingerPrintRoot)
            // Clicking the row shows the no-fingerprint alert instead of the pin dialog.
            assertEquals(str(R.string.no_finger_printer), alertText())
        }
    }

    @Test
    fun togglesAreStoredAndReadBackAndNotificationsSubscribeOrUnsubscribe() {
        server.loggedIn()
        SharedPreferenceHelper.setValue("notification_status", false)
        val settings = open(SettingsActivity::class.java)
        val marker = settings.findViewById<ImageView>(R.id.imageView_toggle_locationHistoryMarker)
        val path = settings.findViewById<ImageView>(R.id.imageView_toggle_liveLocationPath)
        val notification = settings.findViewById<ImageView>(R.id.imageView_toggle_notification)
        // Defaults before any click: the report marker is on, the live path is off, and
        // notifications are off as stored.
        assertEquals(listOf(true, false, false), listOf(marker, path, notification).map(::isOn))

        marker.performClick()
        path.performClick()
        notification.performClick()
        // Turning notifications on subscribes on the server under the stored key, with the app's
        // notification token as its value.
        waitUntil { server.store.subscriptions.containsKey(SharedPreferenceHelper.getString("notification_key_md5")) }
        assertEquals(Auth.notificationToken, server.store.subscriptions.values.single())
        notification.performClick()
        // Turning them off again removes the subscription.
        waitUntil { server.store.subscriptions.isEmpty() }

        // A new Settings screen reads the three stored toggles back.
        val again = open(SettingsActivity::class.java)
        assertEquals(listOf(false, true, false), listOf(R.id.imageView_toggle_locationHistoryMarker,
            R.id.imageView_toggle_liveLocationPath, R.id.imageView_toggle_notification).map { isOn(again.findViewById(it)) })
        val main = MainModel(again) // what Main reads
        assertFalse(main.getLocationReportMarkerVisibilityStatusFromSharedPreferences())
        assertTrue(main.getLiveLocationPathStatusFromSharedPreferences())
    }

    @Test
    fun defaultMapSendMethodAndMaxZoomAreChosenInTheirDialogsAndStored() {
        server.loggedIn()
        val settings = open(SettingsActivity::class.java)
        // Checks the selection the dialog opens with, picks another, submits and checks the dialog
        // closed.
        fun choose(row: Int, spinner: Int, submit: Int, from: Int, to: Int) {
            settings.click(row)
            val dialog = ShadowDialog.getLatestDialog()
            val list = dialog.findViewById<Spinner>(spinner)
            assertEquals(from, list.selectedItemPosition)
            list.setSelection(to)
            dialog.click(submit)
            assertFalse(dialog.isShowing)
        }
        choose(R.id.textView_defaultMap, R.id.spinner_maps, R.id.textView_submit_dm, 0, 5)
        // The second choice starts from 5, which shows the first choice was stored.
        choose(R.id.textView_defaultMap, R.id.spinner_maps, R.id.textView_submit_dm, 5, 8)
        choose(R.id.textView_onlineCommandSendMethod, R.id.spinner_online_command_send_method, R.id.textView_submit_ocsm, 2, 1)

        settings.click(R.id.textView_maxMapZoom)
        val dialog = ShadowDialog.getLatestDialog()
        val slider = dialog.findViewById<FluidSlider>(R.id.fluidSlider)
        // The slider opens at 17; moving it to the middle shows 10.
        assertEquals("17", slider.bubbleText)
        slider.position = 0.5f
        assertEquals("10", slider.bubbleText)
        dialog.click(R.id.textView_submit)

        val main = MainModel(settings) // what Main reads
        // Main reads the default map 8 and the maximum zoom 10 chosen here.
        assertEquals(8, main.getDefaultMapFromSharedPreferences())
        assertEquals(10, main.getMaxMapZoomFromSharedPreferences())
        // TracerSettingsModel reads the method under this key
        assertEquals(1, SharedPreferenceHelper.getInt("send_command_method_position", 2))
    }
}
