/*
 * Exercises TracersActivity and the screens it launches under Robolectric, each test starting from
 * a fresh server with one logged-in user. Devices and tracers are seeded with numbered helpers,
 * and the list is opened with those tracers serialised as the server would send them. Cards are
 * read from the RecyclerView once every position is bound. Screens the list starts are taken from
 * the application's started-activity queue and built by follow, and back hands their results to
 * the list so card changes can be checked. The barcode test feeds the scanner's camera NV21 frames
 * carrying a drawn QR code.
 */
package ir.talrolor.gotracker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import ir.talrolor.gotracker.Activity.Tracers.AddTracer.AddTracerActivity
import ir.talrolor.gotracker.Activity.Tracers.BarcodeScanner.BarcodeScannerActivity
import ir.talrolor.gotracker.Activity.Tracers.EditTracer.EditTracerActivity
import ir.talrolor.gotracker.Activity.Tracers.RemoteControl.RemoteControlActivity
import ir.talrolor.gotracker.Activity.Tracers.Setting.TracerSettingsActivity
import ir.talrolor.gotracker.Activity.Tracers.TracersActivity
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.Unit.Auth
import me.dm7.barcodescanner.core.BarcodeScannerView
import me.dm7.barcodescanner.core.CameraPreview
import me.dm7.barcodescanner.core.CameraWrapper
import me.dm7.barcodescanner.zxing.ZXingScannerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import standin.Tracer
import standin.User
import java.time.Duration
import java.util.Date

/** The tracer list and its Add (IMEI, barcode, by hand), Edit, Delete, SIM charge, settings and remote control. */
@RunWith(RobolectricTestRunner::class)
class TracersTest {
    /**
     * Recreated before each test, so seeded users, devices and tracers never carry over.
     */
    private lateinit var server: StandInServer
    private lateinit var user: User
    private lateinit var list: TracersActivity
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Computed from the clock when the test instance is made: 30 days (30 × 86,400,000 ms) ahead,
     * so default tracers are not expired.
     */
    private val days30 = Date(System.currentTimeMillis() + 30 * 86_400_000L)

    @Before
    fun setUp() {
        server = TestServer.fresh()
        user = server.store.addUser("09120000000", "demo1234")
        // Logging in sets the token that the list and its screens send with requests.
        Auth.token = server.store.login(user)
        startProviders()
    }

    /**
     * n ends the IMEI, serial and starter code, so a one-digit n keeps the IMEI at 15 digits:
     * device(1) gives 359710000000001, GT-1001 and 552101.
     */
    private fun device(n: Int, expires: Date = days30, type: String = "gt06") =
        server.store.addDevice("35971000000000$n", "GT-100$n", "55210$n", expires, type)

    /**
     * Tracer n is titled Car n with driver Ali and SIM 0935000000n; the final 8 is the fuel usage
     * the edit screen later prefills.
     */
    private fun tracer(n: Int, expires: Date = days30, type: String = "gt06") =
        server.store.addTracer(user, device(n, expires, type), "Car $n", "Ali", "0935000000$n", 1, "8")

    /** Opens the list as Main's menu does (MainModel.startTracersActivity), with the tracers as the server sends them. */
    private fun openList(): TracersActivity {
        // Each tracer goes through the server's JSON into a TracerModel, and the whole list is
        // passed as the extra the screen reads.
        val tracers = ArrayList(server.store.tracersOf(user).map { Gson().fromJson(server.gson.toJson(it.toJson()), TracerModel::class.java) })
        list = Robolectric.buildActivity(TracersActivity::class.java, Intent(app, TracersActivity::class.java).putExtra("tracers", tracers)).setup().get()
        return list
    }

    private fun cards(): List<View> {
        val recycler = list.findViewById<RecyclerView>(R.id.recyclerView)
        // A card exists only once its view holder is bound, so this waits until every adapter
        // position has one.
        waitUntil { (0 until recycler.adapter!!.itemCount).all { recycler.findViewHolderForAdapterPosition(it) != null } }
        return (0 until recycler.adapter!!.itemCount).map { recycler.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun titles() = cards().map { text(it, R.id.textView_title) }
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()
    private fun type(screen: Activity, id: Int, value: String) = screen.findViewById<EditText>(id).setText(value)
    private fun click(view: View, id: Int) = view.findViewById<View>(id).performClick()
    /**
     * The latest dialog must still be showing; a closed one fails the test.
     */
    private fun dialog() = ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Starts the screen the app asked for, as Android does; the intent stays for [back]. */
    private fun <T : Activity> follow(type: Class<T>): Pair<T, Intent> {
        // nextStartedActivity removes the intent, and the class name check fails if the app
        // started a different screen.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        // The intent is kept so back can pair the screen's result with the request that opened it.
        return Robolectric.buildActivity(type, intent).setup().get() to intent
    }

    /** Hands a finished screen's result to the list, as Android does. */
    private fun back(screen: Pair<Activity, Intent>) {
        assertTrue(screen.first.isFinishing)
        // The finished screen's result code and data reach the list's result handling as if
        // Android returned them.
        shadowOf(list).receiveResult(screen.second, shadowOf(screen.first).resultCode, shadowOf(screen.first).resultIntent)
    }

    private fun addMode(id: Int) {
        // Adding opens a chooser dialog; the given id picks IMEI, barcode or manual entry there.
        click(list.window.decorView, R.id.imageView_addTracer)
        click(dialog().window!!.decorView, id)
    }

    /**
     * An Add screen reached from a found IMEI shows that device's serial and starter code and
     * keeps both fields disabled, e.g. GT-1001 and 552101 for n = 1.
     */
    private fun assertLockedAddScreen(screen: AddTracerActivity, n: Int) {
        listOf(R.id.editText_serial to "GT-100$n", R.id.editText_startedCode to "55210$n").forEach { (id, value) ->
            assertEquals(value, text(screen.window.decorView, id))
            assertFalse(screen.findViewById<View>(id).isEnabled)
        }
    }

    @Test
    fun listShowsOneCardPerTracerAndBackReturns() {
        tracer(1); tracer(2)
        openList()
        assertEquals(listOf("Car 1", "Car 2"), titles())
        assertEquals("GT-1002", text(cards()[1], R.id.textView_serial))
        click(list.window.decorView, R.id.imageView_back)
        assertTrue(list.isFinishing)
    }

    @Test
    fun imeiOfFifteenDigitsOpensAddWithSerialAndStarterLockedOtherwiseWarns() {
        device(1)
        openList()
        addMode(R.id.linearLayout_IMEI)
        val imei = dialog()
        // Fourteen digits are rejected locally with a toast, and the dialog stays open.
        imei.findViewById<EditText>(R.id.editText_IMEI).setText("35971000000000")
        imei.findViewById<View>(R.id.textView_submit).performClick()
        assertEquals(list.getString(R.string.invalid_imei), toast())
        assertTrue(imei.isShowing)
        // Fifteen digits go to the server; 359710000000009 matches no device, so the server's
        // message is toasted.
        imei.findViewById<EditText>(R.id.editText_IMEI).setText("359710000000009")
        imei.findViewById<View>(R.id.textView_submit).performClick()
        waitUntil { toast() == "ردیابی با این شماره IMEI یافت نشد" }

        addMode(R.id.linearLayout_IMEI)
        // A known IMEI opens Add with that device's fields filled in.
        dialog().findViewById<EditText>(R.id.editText_IMEI).setText("359710000000001")
        dialog().findViewById<View>(R.id.textView_submit).performClick()
        waitUntil { startedActivity() == AddTracerActivity::class.java.name }
        assertLockedAddScreen(follow(AddTracerActivity::class.java).first, 1)
    }

    /**
     * A frame of the back camera (NV21, landscape; the scanner turns it a quarter to portrait) that shows a QR code of
     * the text inside the scanner's viewfinder, where the user holds it.
     */
    private fun frame(view: ZXingScannerView, camera: Camera, text: String): ByteArray {
        // w × h is the landscape preview size; passing h and w swapped yields the viewfinder in
        // portrait coordinates.
        val (w, h) = camera.parameters.previewSize.let { it.width to it.height }
        val rect = view.getFramingRectInPreview(h, w)
        // The code is drawn as the largest square that fits the viewfinder.
        val side = minOf(rect.width(), rect.height())
        val qr = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side)
        // NV21 holds w × h luma bytes followed by w × h / 2 interleaved chroma bytes; luma -1
        // (0xFF) is white and chroma -128 (0x80) neutral, so the frame starts all white. For w =
        // 4, h = 2 that is 12 bytes: 8 luma, then 4 chroma.
        val data = ByteArray(w * h * 3 / 2) { if (it < w * h) -1 else -128 }
        // Each dark module at viewfinder column c, row r is blacked out in the landscape frame:
        // portrait x = rect.left + c becomes landscape row h - 1 - x, and portrait y = rect.top +
        // r becomes its column, the quarter turn the scanner reverses.
        for (r in 0 until side) for (c in 0 until side) if (qr[c, r]) data[rect.top + r + (h - 1 - rect.left - c) * w] = 0
        return data
    }

    @Test
    fun barcodeNeedsTheCameraAndAScannedImeiOpensAddLikeTheImeiDialog() {
        device(1)
        // A back camera mounted at 90 degrees, so the scanner rotates its frames to portrait.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        // With the permission denied at first, choosing barcode has to ask for it.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        openList()
        addMode(R.id.linearLayout_barcode)
        val asked = shadowOf(list).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        // The denial goes straight to the list's handler, which shows the camera permission alert.
        list.onRequestPermissionsResult(1905, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(list.getString(R.string.camera_permission), alertText())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertSame(asked, shadowOf(list).lastRequestedPermission)   // a denial is not asked again
        assertNull(startedActivity())

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // A grant delivered the same way opens the scanner screen.
        list.onRequestPermissionsResult(1905, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val scanner = follow(BarcodeScannerActivity::class.java)
        // The device's camera: the scanner opens it on its own thread, shows its preview once the preview surface is
        // there (Robolectric's SurfaceView reports none, so the test says so), and the camera hands it frames.
        val view = scanner.first.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ZXingScannerView
        // The scanner keeps its camera in a private field that stays null until its thread opens
        // the camera, so the field is read by reflection and polled.
        val wrapper = BarcodeScannerView::class.java.getDeclaredField("mCameraWrapper").apply { isAccessible = true }
        waitUntil { wrapper.get(view) != null }
        val camera = (wrapper.get(view) as CameraWrapper).mCamera
        // Searches the view tree depth first for the CameraPreview the scanner added.
        fun preview(v: View): CameraPreview? = v as? CameraPreview ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { preview(g.getChildAt(it)) } }
        preview(view)!!.showCameraPreview()
        // A 5-digit code is not an IMEI, so only a toast appears and scanning continues.
        shadowOf(camera).invokePreviewCallback(frame(view, camera, "12345"))
        waitUntil { toast() == list.getString(R.string.invalid_barcode) }
        // An unknown 15-digit IMEI gets the server's alert; the known one then finishes the
        // scanner with a result.
        shadowOf(camera).invokePreviewCallback(frame(view, camera, "359710000000009"))
        waitUntil { alertText() == "ردیابی با این شماره IMEI یافت نشد" }
        shadowOf(camera).invokePreviewCallback(frame(view, camera, "359710000000001"))
        waitUntil { scanner.first.isFinishing }
        // Handing that result to the list makes it open Add just as the IMEI dialog does.
        back(scanner)
        assertLockedAddScreen(follow(AddTracerActivity::class.java).first, 1)
    }

    @Test
    fun addByHandChecksEachFieldInOrderThenAddsTheTracerAndItsCard() {
        tracer(1); device(2)
        openList()
        addMode(R.id.linearLayout_manual)
        val add = follow(AddTracerActivity::class.java)
        val screen = add.first
        // Manual entry leaves the serial field editable.
        assertTrue(screen.findViewById<View>(R.id.editText_serial).isEnabled)
        // Each submit warns about the first empty field in this order before it is filled, so six
        // presses give six different warnings.
        listOf(
            R.id.editText_serial to "GT-1002", R.id.editText_startedCode to "552102", R.id.editText_title to "Van",
            R.id.editText_driverName to "Reza", R.id.editText_simNumber to "09350000002", R.id.editText_fuelUsage to "12"
        ).zip(listOf(R.string.invalid_serialNumber, R.string.invalid_starterCode, R.string.invalid_tracer_title,
            R.string.invalid_driverName, R.string.invalid_simNumber, R.string.invalid_fuelUsage)
        ).forEach { (field, warning) ->
            click(screen.window.decorView, R.id.textView_submit)
            assertEquals(screen.getString(warning), toast())
            type(screen, field.first, field.second)
        }
        // Spinner position 1 becomes usage id 2 on the server.
        screen.findViewById<Spinner>(R.id.spinner_carType).setSelection(1)
        // A starter code that does not belong to the serial is rejected by the server with its own
        // message.
        type(screen, R.id.editText_startedCode, "552109")
        click(screen.window.decorView, R.id.textView_submit)
        waitUntil { alertText() == "شماره سریال یا کد استارتر اشتباه است" }
        type(screen, R.id.editText_startedCode, "552102")
        click(screen.window.decorView, R.id.textView_submit)
        waitUntil { screen.isFinishing }

        // The new tracer is stored after tracer 1.
        val added = server.store.tracersOf(user).last()
        assertEquals(listOf("GT-1002", "Van", "Reza", "09350000002", "12"), listOf(added.device.serial, added.title, added.driverName, added.simNumber, added.fuelUsage))
        assertEquals(2, added.usageId)
        back(add)
        // Once the result arrives the list shows the new card after the old one.
        assertEquals(listOf("Car 1", "Van"), titles())
        assertEquals("09350000002", text(cards()[1], R.id.textView_simNumber))
    }

    @Test
    fun editPrefillsChecksAndSavesOnTheServerAndTheCardInPlace() {
        tracer(1); tracer(2)
        openList()
        // A plain click on a card opens Edit for that tracer, prefilled from it.
        cards()[1].performClick()
        val edit = follow(EditTracerActivity::class.java)
        val screen = edit.first
        assertEquals(listOf("Car 2", "Ali", "09350000002", "8"),
            listOf(R.id.editText_title, R.id.editText_driverName, R.id.editText_simNumber, R.id.editText_fuelUsage).map { text(screen.window.decorView, it) })
        // A two-letter title and a four-digit SIM number are each refused with their toast;
        // nothing is saved until both pass.
        type(screen, R.id.editText_title, "Ca")
        click(screen.window.decorView, R.id.textView_submit)
        assertEquals(screen.getString(R.string.invalid_tracer_title), toast())
        type(screen, R.id.editText_title, "Bus 2")
        type(screen, R.id.editText_simNumber, "0935")
        click(screen.window.decorView, R.id.textView_submit)
        assertEquals(screen.getString(R.string.invalid_simNumber), toast())
        type(screen, R.id.editText_simNumber, "09129999999")
        // Spinner position 2 is saved as usage id 3.
        screen.findViewById<Spinner>(R.id.spinner_carType).setSelection(2)
        click(screen.window.decorView, R.id.textView_submit)
        waitUntil { screen.isFinishing }

        val saved = server.store.tracersOf(user)[1]
        assertEquals(listOf("Bus 2", "09129999999", "3"), listOf(saved.title, saved.simNumber, saved.usageId.toString()))
        back(edit)
        // The edited card keeps its place in the list.
        assertEquals(listOf("Car 1", "Bus 2"), titles())
        assertEquals("09129999999", text(cards()[1], R.id.textView_simNumber))
    }

    @Test
    fun deleteAfterConfirmingRemovesOnServerAndListCancelKeeps() {
        tracer(1); tracer(2)
        openList()
        // A long click asks for confirmation; cancel leaves both server and list unchanged.
        cards()[0].performLongClick()
        click(dialog().window!!.decorView, R.id.textView_cancel_dt)
        assertEquals(2, server.store.tracersOf(user).size)
        assertEquals(listOf("Car 1", "Car 2"), titles())

        cards()[0].performLongClick()
        // Confirming deletes on the server and removes the card.
        click(dialog().window!!.decorView, R.id.textView_submit_dt)
        waitUntil { server.store.tracersOf(user).size == 1 && titles() == listOf("Car 2") }
        assertEquals("Car 2", server.store.tracersOf(user).single().title)
    }

    @Test
    fun simChargeDialsUssdSettingsOpensWithTracerRemoteControlOnlyForM700SendsRelaySms() {
        tracer(1); tracer(2, type = "m700")
        openList()
        // Only the m700 card shows remote control.
        assertEquals(listOf(View.GONE, View.VISIBLE), cards().map { it.findViewById<View>(R.id.textView_remoteControl).visibility })
        click(cards()[0], R.id.textView_tracerCharge)
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, dial.action)
        // Charge dials a USSD code built from the tracer's SIM, with the closing # encoded as %23
        // in the tel URI.
        assertEquals("tel:*733*2*09350000001%23", dial.dataString)

        click(cards()[0], R.id.textView_tracerSettings)
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(TracerSettingsActivity::class.java.name, settings.component?.className)
        // Settings receives the whole tracer as a serializable extra.
        assertEquals("Car 1", (settings.getSerializableExtra("tracer") as TracerModel).title)

        click(cards()[1], R.id.textView_remoteControl)
        val remote = follow(RemoteControlActivity::class.java).first
        // Close sends RELAY,1# and open sends RELAY,0#, each by SMS to that tracer's SIM.
        listOf(R.id.textView_close to "RELAY,1#", R.id.textView_open to "RELAY,0#").forEach { (button, command) ->
            click(remote.window.decorView, button)
            val sms = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_SENDTO, sms.action)
            assertEquals("smsto:09350000002", sms.dataString)
            assertEquals(command, sms.getStringExtra("sms_body"))
        }
    }

    @Test
    fun recycledCardsAfterADeleteOfferOnlyTheirOwnRemoteControlAndExpiredOnesNoAction() {
        val expired = Date(System.currentTimeMillis() - 86_400_000L)
        (1..7).forEach { tracer(it, if (it > 4) expired else days30, if (it % 2 == 1) "m700" else "gt06n") }
        openList()
        val recycler = list.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { recycler.findViewHolderForAdapterPosition(0) != null }
        // Deleting the first card leaves six, so recycled views must rebind: positions 0 to 5 now
        // show tracers 2 to 7, e.g. position 3 is tracer 5, an expired m700.
        recycler.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        click(dialog().window!!.decorView, R.id.textView_submit_dt)
        waitUntil { recycler.adapter!!.itemCount == 6 }
        val tracers = server.store.tracersOf(user)
        for (i in tracers.indices) {
            // Scrolling gives each position a bound holder before it is read.
            recycler.scrollToPosition(i)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))   // the frames that lay the list out
            val card = recycler.findViewHolderForAdapterPosition(i)!!.itemView
            val t = tracers[i]
            assertEquals(t.title, text(card, R.id.textView_title))
            // The title serves as the assertion message, naming the card with the wrong
            // visibility.
            assertEquals(t.title, if (t.device.typeCode == "m700") View.VISIBLE else View.GONE, card.findViewById<View>(R.id.textView_remoteControl).visibility)
            // On expired cards neither a long click nor any button may start a screen or leave a
            // dialog showing.
            if (t.isExpired) {
                card.performLongClick()
                listOf(R.id.textView_tracerCharge, R.id.textView_tracerSettings, R.id.textView_remoteControl).forEach { click(card, it) }
                assertNull(startedActivity())
                assertFalse(ShadowDialog.getLatestDialog().isShowing)
            }
        }
    }

    @Test
    fun expiredTracerCardWarnsAndOffersNoAction() {
        // Expired since yesterday.
        tracer(1, Date(System.currentTimeMillis() - 86_400_000L), "m700")
        openList()
        val card = cards().single()
        card.performClick()
        // A click on an expired card only shows the expiry alert.
        assertEquals(list.getString(R.string.tracer_expire_date), alertText())
        card.performLongClick()
        listOf(R.id.textView_tracerCharge, R.id.textView_tracerSettings, R.id.textView_remoteControl).forEach { click(card, it) }
        assertNull(startedActivity())
        // No dialog of any kind was shown, not even a delete confirmation.
        assertNull(ShadowDialog.getLatestDialog())
    }
}
