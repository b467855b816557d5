/*
 * Drives MainActivity under Robolectric against a fresh StandInServer, with a registered user
 * whose token is already in Auth and with the socket client pointed at the server's socket port.
 * Each test seeds tracers and their positions through the server's store, then calls open().
 * open() returns only after loading has ended, the status reads connected and a new socket
 * authentication has reached the server. Tests then click views and check map markers, views,
 * toasts, started intents and what the server recorded. advance() lets running HTTP calls finish
 * and drains the main looper both before and after moving its clock, so answers land before the
 * next assertion.
 */
package ir.talrolor.gotracker

import android.app.AlertDialog
import android.app.DialogFragment
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.UrlTileProvider
import ir.talrolor.gotracker.Activity.About.AboutActivity
import ir.talrolor.gotracker.Activity.Invoices.InvoicesActivity
import ir.talrolor.gotracker.Activity.Login.LoginActivity
import ir.talrolor.gotracker.Activity.Main.MainActivity
import ir.talrolor.gotracker.Activity.Notifications.NotificationsActivity
import ir.talrolor.gotracker.Activity.Profile.ProfileActivity
import ir.talrolor.gotracker.Activity.Services.ServicesActivity
import ir.talrolor.gotracker.Activity.Settings.SettingsActivity
import ir.talrolor.gotracker.Activity.Tracers.TracersActivity
import ir.talrolor.gotracker.Adapter.MapsListAdapter
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.Network.RetrofitClient
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.*
import java.net.URL
import java.time.Duration
import java.util.Calendar
import java.util.Date

/** The main map screen: tracers on the map, live tracking, refresh, map types, location report, playback, menu, intents, Back. */
@RunWith(RobolectricTestRunner::class)
class MainTest {
    private lateinit var server: StandInServer
    private lateinit var user: User
    /**
     * Null until open() or a test builds the activity itself; tearDown and open() use safe calls,
     * so a test that never opens still ends cleanly.
     */
    private var controller: ActivityController<MainActivity>? = null
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Throws if read before a controller exists, so every test must open the activity before it
     * touches views.
     */
    private val main get() = controller!!.get()
    /**
     * Today at 10:00 local time, the base for at(); small minute offsets stay inside today, while
     * at(-1440) lands on yesterday at 10:00.
     */
    private val today = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 10); set(Calendar.MINUTE, 0) }.timeInMillis

    @Before
    fun setUp() {
        // A new server per test, so users, tracers, tokens and recorded requests never carry over
        // between tests.
        server = TestServer.fresh()
        user = server.store.addUser("09120000000", "demo1234")
        // Logging in on the store and putting the token in Auth lets MainActivity's requests
        // authenticate without going through the login screen.
        Auth.token = server.store.login(user)
        RetrofitClient.BASE_URL_SOCKET = "http://127.0.0.1:${server.socketPort}"
    }

    @After
    fun tearDown() {
        // Takes the last activity through its remaining lifecycle so its socket and callbacks stop
        // before the next test's server starts.
        controller?.pause()?.stop()?.destroy()
    }

    /**
     * Longitude is fixed at 51.4; for example at(5, 35.71, 40) is a fix at 35.71,51.4 moving at
     * 40, timed 10:05 today.
     */
    private fun at(minute: Int, lat: Double, speed: Int = 30) = Position(lat, 51.4, speed, Date(today + minute * 60_000L))

    /**
     * The device's identifiers end in n, and its expiry is days days from now, so days = -1 is
     * already expired and days = 3 expires soon. The tracer is named "Car n" and gets the given
     * positions in order.
     */
    private fun tracer(n: Int, vararg positions: Position, days: Long = 30) = server.store.addTracer(user,
        server.store.addDevice("35971000000000$n", "GT-100$n", "5521$n", Date(Date().time + days * 86_400_000L)), "Car $n").also { it.positions.addAll(positions) }

    private fun open() {
        // Only one MainActivity is alive at a time; a reopen after a screen that finishes Main
        // starts from a clean activity.
        controller?.pause()?.stop()?.destroy()
        // The authentication count is taken before building, so the wait below only passes once
        // this activity's own socket has authenticated, not an earlier one.
        val sockets = server.mainArea.authentications.size
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil { !main.view.isLoading() && text(R.id.textView_status) == str(R.string.main_status_connected) && server.mainArea.authentications.size > sockets }
        // Gives follow-up requests and delayed posts a second to run before the test starts
        // acting.
        advance(1000)
        shadowOf(app).clearNextStartedActivities()   // the location permission request
    }

    private fun str(id: Int, vararg args: Any) = main.getString(id, *args)
    private fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
    private fun click(id: Int) = main.findViewById<View>(id).performClick()
    private fun shown(id: Int) = main.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * getMapAsync hands the map to a callback, so each call collects it into a list and waits
     * until the callback has run, then returns it.
     */
    private fun map() = ArrayList<GoogleMap>().also { maps -> main.findViewById<MapView>(R.id.mapView).getMapAsync { maps.add(it) }; waitUntil { maps.size > 0 } }[0]

    /**
     * Tracer markers carry the tracer id as their tag; first() throws if the tracer has no marker.
     * The playback marker has a null tag and is never matched here.
     */
    private fun marker(id: Int) = map().markers.first { it.tag == id }

    /** Taps the map's centre, where the camera puts a single tracer. */
    private fun tapCentre() {
        val mapView = main.findViewById<MapView>(R.id.mapView)
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            // A down and an up event at the view's centre, both timed 0; with a single tracer the
            // camera centres on it, so this taps its marker.
            mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, mapView.width / 2f, mapView.height / 2f, 0))
    }

    /**
     * Counts only calls that OkHttp is running right now on Retrofit's client; queued calls are
     * not included.
     */
    private fun calls() = (RetrofitClient.client.callFactory() as OkHttpClient).dispatcher().runningCallsCount()

    /** Lets the app's requests finish and their answers arrive, then moves the main looper's clock on. */
    private fun advance(ms: Long) {
        // Idling the looper can run callbacks that fire new requests, so the wait-and-idle step
        // repeats until no call is running after an idle.
        val settle = { do { waitUntil { calls() == 0 }; shadowOf(Looper.getMainLooper()).idle() } while (calls() > 0) }
        settle()
        // Moves the looper clock by ms and runs every post that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        // Settles again so requests fired by the delayed tasks also finish.
        settle()
    }

    /** Opens a picker from its field in the report dialog and takes its date or time, after setting the given wheels. */
    private fun pick(field: Int, tag: String, vararg wheels: Pair<String, Int>) {
        main.view.locationReportDialog!!.findViewById<View>(field).performClick()
        // The picker is a DialogFragment; pending transactions must run before findFragmentByTag
        // can find it.
        main.fragmentManager.executePendingTransactions()
        val dialog = (main.fragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog
        for ((wheel, value) in wheels) dialog.window!!.decorView.findViewWithTag<NumberPicker>(wheel).let {
            it.value = value
            // Setting value from code does not call the change listener, so the listener is called
            // by hand for the picker to see the new value.
            shadowOf(it).onValueChangeListener?.onValueChange(it, 0, value)
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs what the positive button posted, so the field shows the picked value before the
        // next step.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Report dialog from the menu: tracer at spinner position, today from 00:00 to 23:59. */
    private fun requestReport(position: Int) {
        click(R.id.textView_menu)
        click(R.id.textView_menu_report)
        val dialog = main.view.locationReportDialog!!
        // The spinner index is the tracer's place in the spinner's list; in these tests 0 is the
        // first tracer created and 1 the second.
        dialog.findViewById<Spinner>(R.id.spinner_tracer_lr).setSelection(position)
        // The date pickers are confirmed at their defaults, and only the end time is moved, to
        // 23:59.
        pick(R.id.editText_fromDate, "datePickerFrom")
        pick(R.id.editText_toDate, "datePickerTo")
        pick(R.id.editText_toTime, "timePickerTo", "hour" to 23, "minute" to 59)
        dialog.findViewById<View>(R.id.textView_submit_lr).performClick()
    }

    @Test
    fun openShowsTracersWithSettingsAndTheExpiryDialog() {
        // These keys are read when Main opens: position 2 in the maps list and a maximum zoom of
        // 12.
        SharedPreferenceHelper.setValue("default_map_position", 2)
        SharedPreferenceHelper.setValue("max_map_zoom", 12)
        val fresh = tracer(1, at(0, 35.70))
        // A tracer with no positions still appears in the list of 4 but gets no marker.
        tracer(2)
        // Expiry one day ago, while Car 4 below expires in three days; Car 1's 30 days keep it out
        // of the expiry dialog.
        val expired = tracer(3, at(0, 35.72), days = -1)
        val soon = tracer(4, at(0, 35.74), days = 3)
        open()
        val map = map()
        // Only the three tracers with positions have markers; the tags are sorted because marker
        // order is not fixed.
        assertEquals(listOf(fresh.id, expired.id, soon.id), map.markers.map { it.tag as Int }.sorted())
        assertEquals(4, main.findViewById<ListView>(R.id.listView_tracers).adapter.count)
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType)
        assertEquals(12f, map.maxZoomLevel)
        // The maps list marks the item at the stored default position as chosen.
        assertTrue((main.findViewById<ListView>(R.id.listView_maps).adapter as MapsListAdapter).getItem(2).status)

        // Among all shown dialogs, the expiry dialog is the one containing the tracer rows layout.
        val dialog = ShadowDialog.getShownDialogs().first { it.findViewById<View>(R.id.linearLayout_tracers_te) != null }
        val rows = dialog.findViewById<android.view.ViewGroup>(R.id.linearLayout_tracers_te)
        // Each row's text is split at ':' to keep the name part; only the expired and the
        // soon-expiring tracers are listed.
        assertEquals(listOf("Car 3", "Car 4"), (0 until rows.childCount).map { (rows.getChildAt(it) as TextView).text.split(":")[0] }.sorted())
        dialog.findViewById<View>(R.id.textView_cancel_te).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun livePositionMovesMarkerExtendsPathAndRefreshesDetailsToolbarFollowsSocket() {
        // With the live path on, each new fix extends a polyline from the last known point.
        SharedPreferenceHelper.setValue("live_location_path_status", true)
        val t = tracer(1, at(0, 35.70, speed = 0))
        open()
        // A heartbeat means the socket session is up, so the pushed position below reaches the
        // app.
        waitUntil { server.mainArea.heartbeats.isNotEmpty() }
        tapCentre()
        assertTrue(shown(R.id.linearLayout_tracerDetails))

        // devicePosition returns true here once the fix has been sent to the app.
        assertTrue(server.devicePosition(t.device.imei, 35.71, 51.41, speed = 50, course = 90))
        waitUntil { marker(t.id).position == LatLng(35.71, 51.41) }
        // The marker's rotation follows the course sent, 90 degrees.
        assertEquals(90f, marker(t.id).rotation)
        // The path starts at the stored fix, 35.70,51.4, and adds the live one, 35.71,51.41.
        assertEquals(listOf(LatLng(35.70, 51.4), LatLng(35.71, 51.41)), map().polylines.single().points)
        waitUntil { text(R.id.textView_lastSpeed) == str(R.string.main_details_speed, 50) }

        server.mainArea.stopSocket()
        waitUntil { text(R.id.textView_status) == str(R.string.main_status_disconnected) }
        // Removing the token makes the socket's next authentication fail when it reconnects.
        server.store.tokens.remove(Auth.token)
        server.mainArea.startSocket()
        // The reconnect can take a while, hence the longer wait for a refused authentication.
        waitUntil(20_000) { server.mainArea.authentications.lastOrNull() == false }
        waitUntil { text(R.id.textView_status) == str(R.string.main_status_auth_failed) }
        // Half a second later the status still reads auth failed, so nothing switches it back on
        // its own.
        advance(500)
        assertEquals(str(R.string.main_status_auth_failed), text(R.id.textView_status))
    }

    @Test
    fun aTracerDeletedOnTheTracersScreenIsPassedOverAndTheOthersStillMove() {
        tracer(1, at(0, 35.70))
        val b = tracer(2, at(0, 35.80))
        open()
        startProviders()
        click(R.id.textView_menu)
        click(R.id.textView_menu_tracers)
        // Builds TracersActivity from the intent Main started, so it receives the tracers Main
        // passed on.
        val tracers = Robolectric.buildActivity(TracersActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val recycler = tracers.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { recycler.findViewHolderForAdapterPosition(0) != null }
        // A long press on the first row opens the delete dialog, and its submit confirms the
        // delete.
        recycler.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.textView_submit_dt).performClick()
        // The server keeps only tracer b once the delete request has been handled.
        waitUntil { server.store.tracersOf(user).map { it.id } == listOf(b.id) }
        tracers.findViewById<View>(R.id.imageView_back).performClick()
        assertTrue(server.devicePosition(b.device.imei, 35.81, 51.41))
        // After returning, a fix for the remaining tracer still moves its marker; the deleted one
        // is passed over.
        waitUntil { marker(b.id).position == LatLng(35.81, 51.41) }
    }

    @Test
    fun refreshReloadsAndRestartsTheSocketAndAHiddenTracerStaysHidden() {
        val a = tracer(1, at(0, 35.70))
        open()
        click(R.id.textView_tracers)
        val list = main.findViewById<ListView>(R.id.listView_tracers)
        // Clicking a row's root hides that tracer, and the choice is stored under the tracer id as
        // false.
        list.adapter.getView(0, null, list).findViewById<View>(R.id.frameLayout_root).performClick()
        assertFalse(marker(a.id).isVisible)
        assertFalse(SharedPreferenceHelper.getBoolean("${a.id}", true))

        // Added after open(), so only a reload can bring it onto the map.
        val b = tracer(2, at(0, 35.80))
        click(R.id.textView_refresh)
        // A second socket authentication shows the socket restarted, and two markers show the
        // tracers were loaded again.
        waitUntil { server.mainArea.authentications.size == 2 && map().markers.size == 2 }
        assertEquals(2, server.requests.count { it == "GET /api/v1/clients/tracers" })
        // The hidden state is read back from the stored preference after the reload, so a stays
        // hidden.
        assertFalse(marker(a.id).isVisible)
        server.devicePosition(b.device.imei, 35.81, 51.4, speed = 20)
        // The new tracer's marker moves with its fix and stays visible.
        waitUntil { marker(b.id).position == LatLng(35.81, 51.4) && marker(b.id).isVisible }
    }

    @Test
    fun mapsListChangesTheMapType() {
        tracer(1, at(0, 35.70))
        open()
        val map = map()
        val list = main.findViewById<ListView>(R.id.listView_maps)
        val adapter = list.adapter as MapsListAdapter
        // Each triple is a list position, the map type it should set and whether traffic is on;
        // position 1 is the normal map with traffic.
        for ((position, type, traffic) in listOf(Triple(3, GoogleMap.MAP_TYPE_HYBRID, false), Triple(1, GoogleMap.MAP_TYPE_NORMAL, true), Triple(0, GoogleMap.MAP_TYPE_NORMAL, false))) {
            click(R.id.textView_maps)
            list.performItemClick(null, position, position.toLong())
            // Choosing an item closes the maps list.
            assertFalse(shown(R.id.linearLayout_mapsList))
            assertEquals(type, map.mapType)
            assertEquals(traffic, map.isTrafficEnabled)
            // Exactly one item, the chosen one, is marked as selected after each choice.
            assertEquals(listOf(position), (0 until adapter.count).filter { adapter.getItem(it).status })
        }
        // A list view given the adapter while its list is empty, which then grows, lays out its rows.
        val grown = MapsListAdapter(ArrayList())
        // This list view gets the adapter while its list is still empty.
        val other = ListView(main).apply { this.adapter = grown }
        grown.update(ArrayList((0 until adapter.count).map { adapter.getItem(it) }))
        // Measuring and laying out in 480 by 2000 bounds leaves room for every row, so the child
        // count equals the item count.
        repeat(2) { other.measure(0, 0); other.layout(0, 0, 480, 2000) }
        assertEquals(adapter.count, other.childCount)
    }

    @Test
    fun tileMapsShowTheirLayerAndAnotherChoiceRemovesIt() {
        tracer(1, at(0, 35.70))
        // Position 8 is one of the tile maps.
        SharedPreferenceHelper.setValue("default_map_position", 8)   // as Settings' default map
        open()
        val map = map()
        // The expected tile addresses for x 41, y 25 at zoom 6, indexed by list position minus 4,
        // so positions 4 to 8 map to entries 0 to 4.
        val tiles = listOf(
            "https://tile.openstreetmap.org/6/41/25.png",
            "https://api.mapbox.com/styles/v1/mapbox/streets-v11/tiles/256/6/41/25?access_token=YOUR_MAPBOX_ACCESS_TOKEN",
            "https://api.mapbox.com/styles/v1/mapbox/satellite-v9/tiles/256/6/41/25?access_token=YOUR_MAPBOX_ACCESS_TOKEN",
            "https://api.mapbox.com/styles/v1/mapbox/dark-v10/tiles/256/6/41/25?access_token=YOUR_MAPBOX_ACCESS_TOKEN",
            "https://map.ir/shiveh/xyz/1.0.0/Shiveh:Shiveh@EPSG:3857@png/6/41/25.png?x-api-key=YOUR_MAP_IR_API_KEY")
        // A tile map turns the base map off and has exactly one overlay, whose provider builds the
        // expected address.
        val shows = { position: Int ->
            assertEquals(GoogleMap.MAP_TYPE_NONE, map.mapType)
            assertEquals(tiles[position - 4], (map.tileOverlays.single().tileProvider as UrlTileProvider).getTileUrl(41, 25, 6).toString())
        }
        shows(8)
        val list = main.findViewById<ListView>(R.id.listView_maps)
        // Walks through every tile map, then position 2, a base map type.
        for (position in listOf(4, 5, 6, 7, 8, 2)) {
            list.performItemClick(null, position, position.toLong())
            // Only the tile positions are checked inside the loop; the base map choice is checked
            // after it.
            if (position >= 4) shows(position)
        }
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType)
        // Choosing a base map type removes the tile overlay.
        assertTrue(map.tileOverlays.isEmpty())
    }

    @Test
    fun locationReportShowsTheRouteOfThePickedTracerAndPeriod() {
        // Tracer 1 is first in the spinner and gets a fix today; the report below picks tracer 2.
        tracer(1, at(1, 35.60))
        // The fix at -1440 minutes is yesterday and falls outside today's period; the two fixes at
        // 35.72 are both stops at speed 0.
        val t = tracer(2, at(-1440, 35.69), at(0, 35.70, 20), at(5, 35.71, 40), at(10, 35.72, 0), at(15, 35.72, 0), at(20, 35.73, 30))
        open()
        requestReport(1)
        // Polls up to six times, two seconds apart, until the route markers appear.
        for (i in 0..5) if (main.view.remainTracingMarkers.isEmpty()) advance(2000)
        val report = server.mainArea.reports.values.single()
        assertEquals(t, report.tracer)
        assertFalse(report.raw)
        // Six fixes give four route points: yesterday's is dropped, and the two stops at 35.72
        // become one point.
        assertEquals(listOf(35.70, 35.71, 35.72, 35.73), main.view.remainTracingMarkers.map { it.position.latitude })
        assertTrue(main.view.remainTracingMarkers.all { it.isVisible })
        // In route mode the tracer markers, those tagged with an Int, are hidden.
        assertTrue(map().markers.filter { it.tag is Int }.none { it.isVisible })
        assertEquals(str(R.string.main_route_title, "Car 2", 4), text(R.id.textView_routeTitle))
        // Route mode swaps the refresh button for the back button.
        assertTrue(shown(R.id.textView_back) && !shown(R.id.textView_refresh))
    }

    /** The presenter times the polls with System.currentTimeMillis; instrumenting Main makes it the looper's clock. */
    @Test
    @Config(instrumentedPackages = ["ir.talrolor.gotracker.Activity.Main"])
    fun reportThatNeverBecomesReadyEndsInServerError() {
        // The server never reports the report as ready, so the app keeps polling until it gives
        // up.
        server.mainArea.reportChecks = Int.MAX_VALUE
        tracer(1, at(0, 35.70))
        open()
        requestReport(0)
        // Up to 21 advances of two seconds each, stopping once loading has ended.
        for (i in 0..20) if (main.view.isLoading()) advance(2000)
        assertFalse(main.view.isLoading())
        assertEquals(str(R.string.server_err), ShadowToast.getTextOfLatestToast())
        assertTrue(main.view.remainTracingMarkers.isEmpty())
    }

    @Test
    fun reportEndDateMayMoveBackToAnyDayFromTheStart() {
        tracer(1, at(0, 35.70))
        open()
        click(R.id.textView_menu)
        click(R.id.textView_menu_report)
        // Sets the start to day 1, then the end to day 3 and back to day 2.
        pick(R.id.editText_fromDate, "datePickerFrom", "day" to 1)
        pick(R.id.editText_toDate, "datePickerTo", "day" to 3)
        pick(R.id.editText_toDate, "datePickerTo", "day" to 2)
        // The end field keeps day 2, so the end may move back as long as it stays on or after the
        // start.
        assertTrue(main.view.locationReportDialog!!.findViewById<TextView>(R.id.editText_toDate).text.endsWith("/2"))
    }

    @Test
    fun playbackOfATwoPointRouteRunsToItsEnd() {
        tracer(1, at(0, 35.700), at(1, 35.702))
        open()
        requestReport(0)
        // Waits for the route markers before playback can start.
        for (i in 0..5) if (main.view.remainTracingMarkers.isEmpty()) advance(2000)
        click(R.id.textView_play)
        var ms = 0
        // Playback ends when the button's label turns from stop back to play; the loop gives up
        // after 20 seconds.
        while (text(R.id.textView_play) == str(R.string.main_stop) && ms < 20_000) {
            advance(50)
            ms += 50
        }
        assertTrue("took $ms ms", ms in 1..19_999)
        // The moving marker, the one with a null tag, is removed when playback ends.
        assertNull(map().markers.firstOrNull { it.tag == null })
    }

    @Test
    fun playbackMovesAlongRouteAtChosenSpeedThenStopAndBackLeaveRouteMode() {
        val t = tracer(1, at(0, 35.700), at(1, 35.702), at(2, 35.704), at(3, 35.706))
        open()
        requestReport(0)
        for (i in 0..5) if (main.view.remainTracingMarkers.isEmpty()) advance(2000)
        click(R.id.textView_speed)
        // Picks the speed at list position 3 in the speed dialog; the timing check below relies on
        // it.
        ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.listView_speeds_as).performItemClick(null, 3, 3)
        click(R.id.textView_play)

        // Ordered, so the progress labels are kept in the order they first appeared.
        val seen = LinkedHashSet<String>()
        // Every distinct latitude the moving marker reached.
        val moving = HashSet<Double>()
        var ms = 0
        while (text(R.id.textView_play) == str(R.string.main_stop) && ms < 20_000) {
            advance(50)
            ms += 50
            if (shown(R.id.linearLayout_traceContent)) seen.add(text(R.id.textView_traceProgress))
            map().markers.firstOrNull { it.tag == null }?.let { moving.add(it.position.latitude) }
        }
        assertEquals((1..3).map { str(R.string.main_trace_progress, it, 4) }, seen.toList())   // the last point's panel closes with the playback
        // The moving marker reached the last point, 35.706, within 0.0002.
        assertEquals(35.706, moving.maxOrNull()!!, 0.0002)
        // More than 20 distinct positions show the marker glided between points rather than
        // jumping.
        assertTrue(moving.size > 20)
        assertTrue("took $ms ms", ms in 3000..6000)   // 3 segments of 222 m at 5 ms/m, after the camera turn
        assertNull(map().markers.firstOrNull { it.tag == null })

        // Starting again, waiting three seconds and stopping puts the label back to play.
        click(R.id.textView_play)
        advance(3000)
        click(R.id.textView_play)
        assertEquals(str(R.string.main_play), text(R.id.textView_play))
        // Back leaves route mode: the route markers go and only the tracer's own marker stays.
        click(R.id.textView_back)
        assertTrue(main.view.remainTracingMarkers.isEmpty())
        assertEquals(listOf(t.id), map().markers.map { it.tag })
        assertTrue(marker(t.id).isVisible && shown(R.id.textView_refresh) && !shown(R.id.linearLayout_routeControls))
    }

    @Test
    fun menuOpensTheScreensWithTheTracers() {
        tracer(1, at(0, 35.70))
        open()
        // These screens get the tracer list as the extra "tracers"; Invoices and About get no
        // list.
        val withTracers = listOf(TracersActivity::class.java, NotificationsActivity::class.java, ServicesActivity::class.java)
        // Opening Profile or Settings finishes Main, so the test reopens it before the next menu
        // item.
        val finishing = listOf(ProfileActivity::class.java, SettingsActivity::class.java)
        for ((id, screen) in listOf(R.id.textView_menu_tracers, R.id.textView_menu_notifications, R.id.textView_menu_services, R.id.textView_menu_invoices,
                R.id.textView_menu_about, R.id.textView_menu_profile, R.id.textView_menu_settings).zip(withTracers + InvoicesActivity::class.java + AboutActivity::class.java + finishing)) {
            click(R.id.textView_menu)
            click(id)
            val intent = shadowOf(app).nextStartedActivity
            assertEquals(screen.name, intent.component!!.className)
            // One tracer exists, so a passed list has size 1; screens without the extra give null.
            assertEquals(if (screen in withTracers) 1 else null, (intent.getSerializableExtra("tracers") as ArrayList<*>?)?.size)
            assertEquals(screen in finishing, main.isFinishing)
            if (main.isFinishing) open()
        }
    }

    @Test
    fun unreachableServerShowsInternetErrorMenuWaitsAndNoTracersShowNoTracer() {
        // With the server unreachable, the first load fails and an internet error is shown.
        server.offline = true
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil { alertText() == str(R.string.internet_err) }
        shadowOf(app).clearNextStartedActivities()
        click(R.id.textView_menu)
        click(R.id.textView_menu_tracers)
        // Without loaded tracers the tracers menu item starts nothing.
        assertNull(shadowOf(app).nextStartedActivity)
        server.offline = false
        click(R.id.textView_refresh)
        // The server is back but the user has no tracers, so the no-tracer message is shown.
        waitUntil { alertText() == str(R.string.no_tracer) }
        // With no tracers the socket is never opened, so no authentication reaches the server.
        assertTrue(server.mainArea.authentications.isEmpty())
    }

    @Test
    fun logOutAndARefusedTokenUnsubscribeClearAndOpenLogin() {
        tracer(1, at(0, 35.70))
        // The stored key "abc" links to a push subscription on the server, which logout must
        // remove.
        server.store.subscriptions["abc"] = "push-key"
        SharedPreferenceHelper.setValue("notification_key_md5", "abc")
        open()
        click(R.id.textView_menu)
        click(R.id.textView_menu_logout)
        val login = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // Login opens with CLEAR_TASK, so Main cannot be reached with Back.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        waitUntil { server.store.subscriptions.isEmpty() }
        // The stored key is cleared to an empty string once unsubscribed.
        assertEquals("", SharedPreferenceHelper.getString("notification_key_md5"))

        // With every token dropped, the next refresh is refused and the app returns to Login.
        server.store.tokens.clear()
        click(R.id.textView_refresh)
        waitUntil { startedActivity() == LoginActivity::class.java.name }
    }

    @Test
    fun navigateShareContactAndPayStartTheirIntents() {
        tracer(1, at(0, 35.70))
        open()
        tapCentre()
        click(R.id.textView_navigate)
        // Without the maps app installed, navigate sends a geo URI with the tracer's coordinates.
        assertEquals("geo:35.7,51.4?q=35.7,51.4", shadowOf(app).nextStartedActivity.dataString)
        val maps = "com.google.android.apps.maps"
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = maps; applicationInfo = ApplicationInfo().apply { packageName = maps } })
        click(R.id.textView_navigate)
        val navigation = shadowOf(app).nextStartedActivity
        // Once that package is installed, navigate sends a navigation URI aimed at it.
        assertEquals("google.navigation:q=35.7,51.4" to maps, navigation.dataString to navigation.`package`)
        click(R.id.textView_share)
        // Share starts a chooser; the wrapped intent is a SEND whose text is a maps link to the
        // tracer.
        val share = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "http://maps.google.com/?q=35.7,51.4", share.action to share.getStringExtra(Intent.EXTRA_TEXT))

        click(R.id.textView_menu)
        click(R.id.textView_menu_connectUs)
        val contact = ShadowDialog.getLatestDialog()
        contact.findViewById<View>(R.id.textView_whatsapp_cu).performClick()
        assertEquals("https://wa.me/+989000000000", shadowOf(app).nextStartedActivity.dataString)
        contact.findViewById<View>(R.id.textView_telegram_cu).performClick()
        assertEquals("https://telegram.me/+989000000000", shadowOf(app).nextStartedActivity.dataString)

        click(R.id.textView_menu)
        click(R.id.textView_menu_payment)
        // Payment also starts a chooser; the wrapped intent opens the payment page with the user's
        // token as a query parameter.
        val pay = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("${RetrofitClient.BASE_URL}/payment/?token=${Auth.token}", pay.dataString)
        // Fetches the page from the server to check that it lists the user's tracer with its
        // payment status.
        val page = URL(pay.dataString).readText()
        assertTrue(page.contains("Car 1") && page.contains("پرداخت نشده"))
    }

    @Test
    fun backClosesWhatIsOpenThenNeedsASecondPressToExit() {
        tracer(1, at(0, 35.70))
        open()
        click(R.id.textView_menu)
        tapCentre()
        assertTrue(shown(R.id.linearLayout_tracerDetails))
        // The first Back closes the tracer details.
        main.onBackPressed()
        assertFalse(shown(R.id.linearLayout_tracerDetails))
        click(R.id.textView_menu)
        // With the menu open again, Back closes it and Main stays.
        main.onBackPressed()
        assertFalse(shown(R.id.scrollView_menu) || main.isFinishing)
        // The next Back only shows a toast and does not finish; the one after that exits.
        main.onBackPressed()
        assertFalse(main.isFinishing)
        assertEquals(1, ShadowToast.shownToastCount())
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
