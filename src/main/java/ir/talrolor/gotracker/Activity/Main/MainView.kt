/*
 * Owns the main screen's map state and routes user input to the presenter. The activity must call
 * setPresenter before the map arrives, because onMapReady calls the presenter at once. The
 * presenter then pushes tracers through addTracerOnMap and live fixes through updateMarkerData,
 * which keep one marker per tracer id in tracerMarkers. A location report enters route mode
 * through addTracerRouteOnMap, and the Back button or back press leaves it through leaveRouteMode.
 * A non-empty remainTracingMarkers is the route-mode flag that hides tracer markers, blocks
 * visibility changes and stops the camera refitting.
 */
package ir.talrolor.gotracker.Activity.Main

import android.app.Activity
import android.app.Dialog
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Spinner

import androidx.core.content.ContextCompat

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.gms.maps.model.UrlTileProvider
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar

import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.Adapter.HomeFragmentTracerListAdapter
import ir.talrolor.gotracker.Adapter.MapsListAdapter
import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.CustomView.VazirCheckBox
import ir.talrolor.gotracker.CustomView.VazirEditText
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.DataModel.HomeTracerListModel
import ir.talrolor.gotracker.DataModel.MapItemModel
import ir.talrolor.gotracker.DataModel.TraceModel
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.MapIcon
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper
import ir.talrolor.gotracker.Unit.TimeServices

import java.net.URL
import kotlin.jvm.internal.Ref

/**
 * Main screen: the map with a marker per tracer, the tracer and maps lists, the tracer details
 * panel, the side menu and, after a location report, the route with its playback controls.
 * Calls that come from the socket thread (updateMarkerData, updateToolbarTitle) post their work to
 * the UI thread themselves.
 */
class MainView(val activity: Activity) : BaseView(activity), View.OnClickListener, OnMapReadyCallback {

    /**
     * Names the same user actions that onClick and the dialogs send to the presenter; the two
     * coordinates are the tracer's raw last-position strings.
     */
    interface OnViewActionListener {
        fun onProfile()
        fun onTracers()
        fun onNotifications()
        fun onServices()
        fun onInvoices()
        fun onSettings()
        fun onAbout()
        fun onLogOut()
        fun onRefresh()
        fun onMeToCar(lastLat: String?, lastLng: String?)
        fun onShareTracerLocation(lastLat: String?, lastLng: String?)
        fun onRequestLocationReport(tracer: TracerModel, fromTime: String, toTime: String, isRaw: Int)
        fun onPayment()
        fun onAdminWhatsApp()
        fun onAdminTelegramApp()
    }

    /**
     * Values are stored as view tags by bindClick. onClick closes the side menu for every name
     * starting with MENU_, so a new menu entry needs that prefix to behave the same.
     */
    enum class ClickedItemType {
        MENU, MAPS, TRACERS, REFRESH, BACK,
        MENU_PROFILE, MENU_TRACERS, MENU_NOTIFICATIONS, MENU_SERVICES, MENU_INVOICES, MENU_SETTINGS,
        MENU_ABOUT, MENU_REPORT, MENU_CONNECT_US, MENU_PAYMENT, MENU_LOGOUT,
        DETAILS_NAVIGATE, DETAILS_SHARE, DETAILS_REPORT, DETAILS_CLOSE,
        PLAY, SPEED
    }

    companion object {
        /** Tracers whose subscription ends within this many days are listed in the expiry dialog. */
        const val NEAR_EXPIRY_DAYS = 7

        /** Playback rates, milliseconds per metre, in the order of the speed dialog's entries. */
        val ANIMATION_SPEED_RATES = doubleArrayOf(40.0, 20.0, 10.0, 5.0)

        /**
         * XYZ tile addresses of the maps list's positions 4-8: OpenStreetMap, MapBox streets,
         * satellite and dark, Map.ir. The keys are placeholders for the real ones.
         */
        val TILE_TEMPLATES = arrayOf(
            "https://tile.openstreetmap.org/{z}/{x}/{y}.png",
            "https://api.mapbox.com/styles/v1/mapbox/streets-v11/tiles/256/{z}/{x}/{y}?access_token=YOUR_MAPBOX_ACCESS_TOKEN",
            "https://api.mapbox.com/styles/v1/mapbox/satellite-v9/tiles/256/{z}/{x}/{y}?access_token=YOUR_MAPBOX_ACCESS_TOKEN",
            "https://api.mapbox.com/styles/v1/mapbox/dark-v10/tiles/256/{z}/{x}/{y}?access_token=YOUR_MAPBOX_ACCESS_TOKEN",
            "https://map.ir/shiveh/xyz/1.0.0/Shiveh:Shiveh@EPSG:3857@png/{z}/{x}/{y}.png?x-api-key=YOUR_MAP_IR_API_KEY")
    }

    /**
     * Set through setPresenter before the map is ready or any click arrives; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var presenter: MainPresenter
    /**
     * Null until onMapReady. Methods that need the map return early or skip their map work while
     * it is null.
     */
    private var googleMap: GoogleMap? = null
    /**
     * The tile layer of maps-list positions 4-8. changeMap removes it on every switch, so at most
     * one is on the map.
     */
    private var tileOverlay: TileOverlay? = null

    /**
     * The last list given to addTracerOnMap. It is used to find a tracer by id for the details
     * panel, for markers created on a first live fix, for the report spinner and when restoring
     * markers after a route.
     */
    private var tracers: MutableList<TracerModel> = ArrayList()
    /**
     * Keyed by tracer id. Each marker's tag holds the same id, so a marker click leads back to its
     * tracer.
     */
    private val tracerMarkers = HashMap<Int, Marker>()
    /**
     * Live trails built by updateMarkerData, keyed by tracer id. Their visibility always follows
     * their tracer's marker.
     */
    private val livePaths = HashMap<Int, Polyline>()
    /**
     * Shared cache for tracer icons (key "usageCode/dataColor") and route icons (key
     * "route/<drawable>"), so each bitmap is decoded and scaled once. The tracer key needs no
     * size, because the size follows from usageCode alone.
     */
    private val markerIcons = HashMap<String, BitmapDescriptor>()
    /**
     * True at start and again after updateMapZoom. The first addTracerOnMap that places markers
     * while no route is shown fits the camera and clears it.
     */
    private var zoomToTracers = true
    private var mapsListAdapter: MapsListAdapter? = null
    /**
     * The tracer in the details panel. It is the target of navigate, share and report, and
     * preselects the tracer in the report dialog. clearMarkers resets it to null.
     */
    private var detailsTracer: TracerModel? = null

    /**
     * The route markers of the location report on the map, in time order. Empty while no route is
     * shown; the presenter reads its size on the socket thread.
     */
    val remainTracingMarkers: MutableList<Marker> = ArrayList()
    private var routePolyline: Polyline? = null
    /**
     * The framing of the shown route. It is handed to Animator and used again to reframe the map
     * when playback stops.
     */
    private var routeCameraUpdate: CameraUpdate? = null
    private var routeTracer: TracerModel? = null
    /**
     * Non-null only between startPlayback and stopPlayback.
     */
    private var animator: Animator? = null
    /**
     * Changed only through setAnimating. While true, taps on route markers and the speed button
     * are ignored.
     */
    private var isAnimating = false
    /**
     * Index into both ANIMATION_SPEED_RATES and the speed titles. The start value 1 means 20 ms
     * per metre.
     */
    private var animationSpeedPosition = 1

    /** Route segments the playback has passed; Animator counts it up. */
    var countOfAlreadyPath = 0

    /** The open (or last) location report dialog; the date and time listeners write into it. */
    var locationReportDialog: Dialog? = null

    init {
        // Inflation must come first, since every findViewById below looks inside the inflated
        // layout.
        View.inflate(context, R.layout.activity_main, this)
        orientation = VERTICAL

        // Each clickable view is tagged with its ClickedItemType; onClick dispatches on the tag.
        bindClick(R.id.textView_menu, ClickedItemType.MENU)
        bindClick(R.id.textView_maps, ClickedItemType.MAPS)
        bindClick(R.id.textView_tracers, ClickedItemType.TRACERS)
        bindClick(R.id.textView_refresh, ClickedItemType.REFRESH)
        bindClick(R.id.textView_back, ClickedItemType.BACK)
        bindClick(R.id.textView_menu_profile, ClickedItemType.MENU_PROFILE)
        bindClick(R.id.textView_menu_tracers, ClickedItemType.MENU_TRACERS)
        bindClick(R.id.textView_menu_notifications, ClickedItemType.MENU_NOTIFICATIONS)
        bindClick(R.id.textView_menu_services, ClickedItemType.MENU_SERVICES)
        bindClick(R.id.textView_menu_invoices, ClickedItemType.MENU_INVOICES)
        bindClick(R.id.textView_menu_settings, ClickedItemType.MENU_SETTINGS)
        bindClick(R.id.textView_menu_about, ClickedItemType.MENU_ABOUT)
        bindClick(R.id.textView_menu_report, ClickedItemType.MENU_REPORT)
        bindClick(R.id.textView_menu_connectUs, ClickedItemType.MENU_CONNECT_US)
        bindClick(R.id.textView_menu_payment, ClickedItemType.MENU_PAYMENT)
        bindClick(R.id.textView_menu_logout, ClickedItemType.MENU_LOGOUT)
        bindClick(R.id.textView_navigate, ClickedItemType.DETAILS_NAVIGATE)
        bindClick(R.id.textView_share, ClickedItemType.DETAILS_SHARE)
        bindClick(R.id.textView_report, ClickedItemType.DETAILS_REPORT)
        bindClick(R.id.textView_closeDetails, ClickedItemType.DETAILS_CLOSE)
        bindClick(R.id.textView_play, ClickedItemType.PLAY)
        bindClick(R.id.textView_speed, ClickedItemType.SPEED)

        // The same index picks the title here and the rate in startPlayback, so the titles array
        // has to keep the rates' order.
        findViewById<VazirTextView>(R.id.textView_speed).text =
            activity.getString(R.string.main_speed_label, resources.getStringArray(R.array.main_speed_titles)[animationSpeedPosition])

        // The position is the row index in main_map_titles, and changeMap reads it the same way.
        findViewById<ListView>(R.id.listView_maps).onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            findViewById<LinearLayout>(R.id.linearLayout_mapsList).visibility = View.GONE
            changeMap(position)
        }

        // Starts in normal mode, with Refresh shown and Back hidden.
        refreshBackViewManager(1)
        // The map comes later through onMapReady. Until then googleMap stays null and map calls
        // are skipped.
        findViewById<MapView>(R.id.mapView).getMapAsync(this)
    }

    /**
     * The tag overwrites any earlier one. onClick ignores views whose tag is not a
     * ClickedItemType.
     */
    private fun bindClick(id: Int, type: ClickedItemType) {
        val view = findViewById<View>(id)
        view.tag = type
        view.setOnClickListener(this)
    }

    fun setPresenter(presenter: MainPresenter) {
        this.presenter = presenter
    }

    /**
     * The map arrives on the UI thread after the activity has wired the presenter, so the
     * presenter can start loading here.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        // Route markers carry a TraceModel tag and tracer markers an Int id. Returning true
        // consumes the tap, so the map's default info window and camera move do not run. Any other
        // marker falls back to the default.
        googleMap.setOnMarkerClickListener { marker ->
            when (val tag = marker.tag) {
                is TraceModel -> {
                    if (!isAnimating) changeTraceContent(marker)
                    true
                }
                is Int -> {
                    showTracerDetails(tag)
                    true
                }
                else -> false
            }
        }
        presenter.onMapReady()
    }

    override fun onClick(v: View?) {
        // Views without a ClickedItemType tag, or a null view, end the handler here.
        val type = v?.tag as? ClickedItemType ?: return
        // Any menu entry closes the menu before its action runs, including entries that then open
        // a dialog.
        if (type.name.startsWith("MENU_")) {
            findViewById<View>(R.id.scrollView_menu).visibility = View.GONE
        }
        when (type) {
            ClickedItemType.MENU -> togglePanel(R.id.scrollView_menu)
            ClickedItemType.MAPS -> togglePanel(R.id.linearLayout_mapsList)
            ClickedItemType.TRACERS -> togglePanel(R.id.linearLayout_tracersList)
            ClickedItemType.REFRESH -> {
                closePanels()
                presenter.onRefresh()
            }
            ClickedItemType.BACK -> leaveRouteMode()
            ClickedItemType.MENU_PROFILE -> presenter.onProfile()
            ClickedItemType.MENU_TRACERS -> presenter.onTracers()
            ClickedItemType.MENU_NOTIFICATIONS -> presenter.onNotifications()
            ClickedItemType.MENU_SERVICES -> presenter.onServices()
            ClickedItemType.MENU_INVOICES -> presenter.onInvoices()
            ClickedItemType.MENU_SETTINGS -> presenter.onSettings()
            ClickedItemType.MENU_ABOUT -> presenter.onAbout()
            // With no tracer in the details panel, the dialog opens with the first tracer
            // selected.
            ClickedItemType.MENU_REPORT -> showLocationReportDialog(detailsTracer)
            ClickedItemType.MENU_CONNECT_US -> showConnectUsDialog()
            ClickedItemType.MENU_PAYMENT -> presenter.onPayment()
            ClickedItemType.MENU_LOGOUT -> presenter.onLogOut()
            // Navigate and share do nothing when no details tracer is set.
            ClickedItemType.DETAILS_NAVIGATE -> detailsTracer?.let {
                presenter.onMeToCar(it.lastLat, it.lastLng)
            }
            ClickedItemType.DETAILS_SHARE -> detailsTracer?.let {
                presenter.onShareTracerLocation(it.lastLat, it.lastLng)
            }
            ClickedItemType.DETAILS_REPORT -> showLocationReportDialog(detailsTracer)
            ClickedItemType.DETAILS_CLOSE -> findViewById<View>(R.id.linearLayout_tracerDetails).visibility = View.GONE
            ClickedItemType.PLAY -> if (isAnimating) stopPlayback() else startPlayback()
            // The speed button is also disabled while playing. This check covers a click that
            // arrives anyway.
            ClickedItemType.SPEED -> if (!isAnimating) showAnimationSpeedDialog()
        }
    }

    /**
     * Back closes, in this order: the menu or a list, the details panel, a running playback, the
     * route. Returns false when nothing was open.
     */
    fun onBackPressed(): Boolean {
        // The first visible panel in this order is closed, and only that one per press. Example:
        // with the maps list and the details panel both open, one press closes the list and the
        // next closes the details.
        for (id in intArrayOf(R.id.scrollView_menu, R.id.linearLayout_mapsList, R.id.linearLayout_tracersList, R.id.linearLayout_tracerDetails)) {
            if (findViewById<View>(id).visibility == View.VISIBLE) {
                findViewById<View>(id).visibility = View.GONE
                return true
            }
        }
        if (isAnimating) {
            stopPlayback()
            return true
        }
        // Back leaves route mode only after any playback has stopped, on an earlier press.
        if (remainTracingMarkers.size > 0) {
            leaveRouteMode()
            return true
        }
        return false
    }

    private fun togglePanel(id: Int) {
        // Visibility is read before closePanels hides everything. Otherwise every panel would look
        // hidden, and tapping an open panel's button would reopen it instead of closing it.
        val show = findViewById<View>(id).visibility != View.VISIBLE
        closePanels()
        if (show) findViewById<View>(id).visibility = View.VISIBLE
    }

    private fun closePanels() {
        // The details panel is not in this set, so it stays open while the menu and lists are
        // toggled.
        for (id in intArrayOf(R.id.scrollView_menu, R.id.linearLayout_mapsList, R.id.linearLayout_tracersList)) {
            findViewById<View>(id).visibility = View.GONE
        }
    }

    // ---------------------------------------------------------------- maps

    private fun mapItems(selected: Int): ArrayList<MapItemModel> {
        // One row per title in main_map_titles, with only the row at selected flagged. An
        // out-of-range selected flags none.
        val items = ArrayList<MapItemModel>()
        resources.getStringArray(R.array.main_map_titles).forEachIndexed { i, title ->
            items.add(MapItemModel(title, i == selected))
        }
        return items
    }

    /**
     * Only builds the list with a row marked; the map itself changes only through changeMap.
     */
    fun setDefaultMap(position: Int) {
        mapsListAdapter = MapsListAdapter(mapItems(position))
        findViewById<ListView>(R.id.listView_maps).adapter = mapsListAdapter
    }

    /**
     * Positions 0-3 are Google's normal, traffic, satellite and hybrid maps; 4-8 show no Google map
     * but the tile layer of TILE_TEMPLATES. The previous tile layer is removed first.
     */
    fun changeMap(position: Int) {
        // With no map yet, only the list selection below is updated.
        googleMap?.let {
            tileOverlay?.remove()
            tileOverlay = null
            when (position) {
                // Traffic is turned on only here. Every other branch turns it off, so it does not
                // carry over from an earlier choice.
                1 -> {
                    it.mapType = GoogleMap.MAP_TYPE_NORMAL
                    it.isTrafficEnabled = true
                }
                2 -> {
                    it.mapType = GoogleMap.MAP_TYPE_SATELLITE
                    it.isTrafficEnabled = false
                }
                3 -> {
                    it.mapType = GoogleMap.MAP_TYPE_HYBRID
                    it.isTrafficEnabled = false
                }
                in 4..8 -> {
                    it.mapType = GoogleMap.MAP_TYPE_NONE
                    it.isTrafficEnabled = false
                    // The position maps to the template at position - 4. For example, position 6
                    // uses TILE_TEMPLATES[2]. Position 8 is the last template, so a ninth entry
                    // would need a new template.
                    tileOverlay = it.addTileOverlay(TileOverlayOptions().tileProvider(urlTileProvider(TILE_TEMPLATES[position - 4])))
                }
                else -> {
                    it.mapType = GoogleMap.MAP_TYPE_NORMAL
                    it.isTrafficEnabled = false
                }
            }
        }
        mapsListAdapter?.update(mapItems(position))
    }

    /**
     * 256 × 256 px tiles. The template's placeholders are filled by plain text replacement. For
     * example, x = 3, y = 5, zoom = 4 turns "{z}/{x}/{y}.png" into "4/3/5.png".
     */
    private fun urlTileProvider(template: String) = object : UrlTileProvider(256, 256) {
        override fun getTileUrl(x: Int, y: Int, zoom: Int): URL? =
            URL(template.replace("{z}", zoom.toString()).replace("{x}", x.toString()).replace("{y}", y.toString()))
    }

    fun changeMapMaxZoom(maxZoom: Int) {
        googleMap?.setMaxZoomPreference(maxZoom.toFloat())
    }

    /** 1: the toolbar offers Refresh. Any other value: route mode, the toolbar offers Back. */
    fun refreshBackViewManager(mode: Int) {
        // Refresh and Back are never shown together.
        findViewById<View>(R.id.textView_refresh).visibility = if (mode == 1) View.VISIBLE else View.GONE
        findViewById<View>(R.id.textView_back).visibility = if (mode == 1) View.GONE else View.VISIBLE
    }

    /** 1 connected, 0 disconnected, -1 authentication failed. May be called on any thread. */
    fun updateToolbarTitle(status: Int) {
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise, so callers on any thread get the same result.
        activity.runOnUiThread {
            val textView = findViewById<VazirTextView>(R.id.textView_status)
            when (status) {
                1 -> {
                    textView.setText(R.string.main_status_connected)
                    textView.setTextColor(ContextCompat.getColor(activity, R.color.colorAccentGreen))
                }
                -1 -> {
                    textView.setText(R.string.main_status_auth_failed)
                    textView.setTextColor(ContextCompat.getColor(activity, R.color.colorAccentRed))
                }
                else -> {
                    textView.setText(R.string.main_status_disconnected)
                    textView.setTextColor(ContextCompat.getColor(activity, R.color.colorAccentOrange))
                }
            }
        }
    }

    // ---------------------------------------------------------------- tracers

    /** Motorcycle and personal icons are 110 px, the others 90 px, as in Animator. */
    private fun markerIcon(usageCode: String?, dataColor: String): BitmapDescriptor {
        // "motorcycle" gives 110 × 110 px. Any other code, including null, gives 90 × 90 px, and
        // null forms the key "null/<colour>".
        val size = if (usageCode != "motorcycle" && usageCode != "personal") 90 else 110
        val key = "$usageCode/$dataColor"
        return markerIcons.getOrPut(key) {
            BitmapDescriptorFactory.fromBitmap(MapIcon.resizeMapIcons(BitmapFactory.decodeResource(activity.resources, MapIcon.getMarkerIcon(usageCode, dataColor)), size, size))
        }
    }

    private fun toLatLng(lat: String?, lng: String?): LatLng? {
        // Returns null when either part is missing or not a number. For example, "35.7" with ""
        // gives null, and the caller skips that tracer's marker.
        val latitude = lat?.toDoubleOrNull() ?: return null
        val longitude = lng?.toDoubleOrNull() ?: return null
        return LatLng(latitude, longitude)
    }

    /**
     * Stored under the tracer id as text. Tracers never toggled count as shown.
     */
    private fun isTracerShown(tracerId: Int): Boolean = SharedPreferenceHelper.getBoolean("$tracerId", true)

    private fun addTracerMarker(map: GoogleMap, tracer: TracerModel, latLng: LatLng): Marker {
        // Expired tracers are drawn gray whatever their dataColor. The marker is centred and flat,
        // and turned to lastCourse so the heading shows. It is visible only when the tracer is
        // shown and no route is on the map.
        val marker = map.addMarker(MarkerOptions().position(latLng).title(tracer.title)
            .icon(markerIcon(tracer.usage?.code, if (tracer.isExpired == 1) "gray" else tracer.dataColor))
            .anchor(0.5f, 0.5f).flat(true).rotation(tracer.lastCourse.toFloat())
            .visible(isTracerShown(tracer.id) && remainTracingMarkers.size == 0))
        marker.tag = tracer.id
        // This overwrites the map entry without removing an older marker, so callers remove any
        // previous marker first.
        tracerMarkers[tracer.id] = marker
        return marker
    }

    /**
     * A marker for every tracer with a last position, and a list row for every tracer. Shown or
     * hidden as saved under the tracer id. The camera fits all markers after start and refresh.
     */
    fun addTracerOnMap(tracersList: MutableList<TracerModel>) {
        tracers = tracersList
        val map = googleMap
        val items = ArrayList<HomeTracerListModel>()
        val bounds = LatLngBounds.Builder()
        val positions = ArrayList<LatLng>()
        for (tracer in tracersList) {
            items.add(HomeTracerListModel(tracer.id, tracer.title, isTracerShown(tracer.id)))
            // Tracers without a valid position still get a list row but no marker and no part in
            // the camera fit.
            val latLng = toLatLng(tracer.lastLat, tracer.lastLng) ?: continue
            if (map == null) continue
            // The old marker for the same id is taken off the map before the new one replaces it,
            // so repeated refreshes do not stack markers.
            tracerMarkers.remove(tracer.id)?.remove()
            addTracerMarker(map, tracer, latLng)
            bounds.include(latLng)
            positions.add(latLng)
        }
        findViewById<ListView>(R.id.listView_tracers).adapter = HomeFragmentTracerListAdapter(activity, this, items)

        // The camera is fitted only once per start or refresh, only when at least one marker was
        // placed, and never over a shown route.
        if (map != null && zoomToTracers && positions.size > 0 && remainTracingMarkers.size == 0) {
            zoomToTracers = false
            // Bounds around one point have no extent, so a single tracer is centred at a fixed
            // zoom of 15. Several tracers are fitted with 100 px of padding.
            if (positions.size == 1) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(positions[0], 15f))
            } else {
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100))
            }
        }
    }

    /** Removes the tracer markers and live paths. */
    fun clearMarkers() {
        // Route markers, the route and the tracers list are untouched. Only tracer markers, live
        // paths and the details panel are cleared.
        for (marker in tracerMarkers.values) marker.remove()
        for (path in livePaths.values) path.remove()
        tracerMarkers.clear()
        livePaths.clear()
        findViewById<View>(R.id.linearLayout_tracerDetails).visibility = View.GONE
        detailsTracer = null
    }

    /** The next addTracerOnMap fits the camera to the tracers again. */
    fun updateMapZoom() {
        zoomToTracers = true
    }

    fun updateMarkerVisibility(tracerId: Int, isVisible: Boolean) {
        // While a route is shown the tracer markers stay hidden; leaving it reads the saved state.
        if (remainTracingMarkers.size > 0) return
        // Tracers with no marker or path are skipped.
        tracerMarkers[tracerId]?.isVisible = isVisible
        livePaths[tracerId]?.isVisible = isVisible
    }

    /**
     * Moves, turns and recolours a tracer's marker, and extends its live path when livePath is on.
     * Called on the socket thread, so the work is posted to the UI thread.
     */
    fun updateMarkerData(tracerId: Int, lat: String?, lng: String?, course: Int, usageCode: String, dataColor: String, livePath: Boolean) {
        activity.runOnUiThread {
            // Updates that arrive before the map is ready, or with an unreadable position, are
            // dropped.
            val map = googleMap ?: return@runOnUiThread
            val latLng = toLatLng(lat, lng) ?: return@runOnUiThread
            val marker = tracerMarkers[tracerId]
            // The first valid fix for a tracer that had no marker creates one at that fix. The
            // icon is then replaced with the live usage and colour, and no trail is started on
            // this fix.
            if (marker == null) {
                // Ids not in the current tracers list are ignored.
                val tracer = tracers.firstOrNull { it.id == tracerId } ?: return@runOnUiThread
                addTracerMarker(map, tracer, latLng).setIcon(markerIcon(usageCode, dataColor))
                return@runOnUiThread
            }
            if (livePath) {
                val path = livePaths[tracerId]
                if (path == null) {
                    // The first segment runs from the marker's current position to the new fix.
                    // This is why the marker is moved only at the end of the block.
                    val newPath = map.addPolyline(PolylineOptions().width(6f).color(ContextCompat.getColor(activity, R.color.colorPrimary))
                        .add(marker.position).add(latLng))
                    // A new trail takes the marker's visibility, so hidden tracers and route mode
                    // keep it hidden.
                    newPath.isVisible = marker.isVisible
                    livePaths[tracerId] = newPath
                } else {
                    // The whole point list is read, extended by one and written back, so each
                    // update costs the length of the trail so far.
                    val points = path.points
                    points.add(latLng)
                    path.points = points
                }
            }
            marker.position = latLng
            marker.rotation = course.toFloat()
            marker.setIcon(markerIcon(usageCode, dataColor))
        }
    }

    private fun formatTime(time: String?): String {
        // An empty result from TimeServices is taken as "not this format". The time is tried as
        // ISO, then in the spaced form, and otherwise shown as the raw text. A null time gives an
        // empty string.
        val jalali = TimeServices.isoToJalali(time)
        if (jalali.isNotEmpty()) return jalali
        val spacedJalali = TimeServices.spacedIsoToJalali(time)
        return if (spacedJalali.isNotEmpty()) spacedJalali else (time ?: "")
    }

    private fun showTracerDetails(tracerId: Int) {
        // The id comes from the marker tag, and a tracer missing from the current list opens
        // nothing.
        val tracer = tracers.firstOrNull { it.id == tracerId } ?: return
        closePanels()
        detailsTracer = tracer
        fillTracerDetails(tracer)
        findViewById<View>(R.id.linearLayout_tracerDetails).visibility = View.VISIBLE
    }

    /**
     * An acc value of 1 reads as on and anything else as off. An expired tracer shows the expired
     * text in place of its end date.
     */
    private fun fillTracerDetails(tracer: TracerModel) {
        findViewById<VazirTextView>(R.id.textView_detailsTitle).text = tracer.title
        findViewById<VazirTextView>(R.id.textView_lastSent).text = activity.getString(R.string.main_details_last_sent, formatTime(tracer.lastSent))
        findViewById<VazirTextView>(R.id.textView_lastSpeed).text = activity.getString(R.string.main_details_speed, tracer.lastSpeed)
        findViewById<VazirTextView>(R.id.textView_lastAcc).text = activity.getString(R.string.main_details_acc,
            activity.getString(if (tracer.lastAcc == 1) R.string.main_acc_on else R.string.main_acc_off))
        findViewById<VazirTextView>(R.id.textView_lastSatCount).text = activity.getString(R.string.main_details_satellites, tracer.lastSatCount)
        findViewById<VazirTextView>(R.id.textView_expiresAt).text =
            if (tracer.isExpired == 1) activity.getString(R.string.main_details_expired)
            else activity.getString(R.string.main_details_expires, TimeServices.isoToJalaliJustDate(tracer.expiresAt))
    }

    /** Refreshes the details panel when it shows this tracer. */
    fun updateTracerDetailsView(tracer: TracerModel) {
        // Only a visible panel showing the same id is refreshed. Storing the new model also gives
        // navigate and share its fresh coordinates.
        if (detailsTracer?.id == tracer.id && findViewById<View>(R.id.linearLayout_tracerDetails).visibility == View.VISIBLE) {
            detailsTracer = tracer
            fillTracerDetails(tracer)
        }
    }

    // ---------------------------------------------------------------- dialogs

    private fun newDialog(layout: Int): Dialog {
        val dialog = Dialog(activity)
        // No title bar, full width and a transparent window background, so the layout's own shape
        // is what shows.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }

    /**
     * Passed end dates give a negative difference and count too. Seven days is 7 × 24 × 60 × 60 ×
     * 1000 = 604,800,000 ms. An end three days ahead (about 259,200,000 ms) is listed, and one ten
     * days ahead is not. A missing or unparsable date throws, so the method returns false.
     */
    private fun expiresSoon(tracer: TracerModel, now: Long): Boolean {
        return try {
            TimeServices.isoToDate(tracer.expiresAt).time - now < NEAR_EXPIRY_DAYS * 24L * 60 * 60 * 1000
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Lists the tracers whose subscription has ended or ends within NEAR_EXPIRY_DAYS, with a
     * button to pay. Nothing is shown when there are none.
     */
    fun tracerExpireTimeManager(tracersList: ArrayList<TracerModel>) {
        // One reading of the clock serves every tracer, so all of them are compared against the
        // same moment.
        val now = System.currentTimeMillis()
        val expiring = tracersList.filter { it.isExpired == 1 || expiresSoon(it, now) }
        if (expiring.isEmpty()) return

        val dialog = newDialog(R.layout.dialog_tracer_expire_time)
        dialog.findViewById<LinearLayout>(R.id.linearLayout_left_te).setOnClickListener(DialogCancelClickListener(dialog))
        dialog.findViewById<LinearLayout>(R.id.linearLayout_right_te).setOnClickListener(DialogCancelClickListener(dialog))
        dialog.findViewById<VazirTextView>(R.id.textView_cancel_te).setOnClickListener(DialogCancelClickListener(dialog))

        val rows = dialog.findViewById<LinearLayout>(R.id.linearLayout_tracers_te)
        for (tracer in expiring) {
            // One row per tracer: red for ended and orange for ending soon. The padding is in raw
            // pixels.
            val row = VazirTextView(activity, null)
            row.setTextColor(ContextCompat.getColor(activity, if (tracer.isExpired == 1) R.color.colorAccentRed else R.color.colorAccentOrange))
            row.setPadding(0, 8, 0, 8)
            row.text = activity.getString(if (tracer.isExpired == 1) R.string.main_expire_row_expired else R.string.main_expire_row_near,
                tracer.title, TimeServices.isoToJalaliJustDate(tracer.expiresAt))
            rows.addView(row)
        }

        // The dialog is closed before payment opens, so it is not left behind the next screen.
        dialog.findViewById<VazirTextView>(R.id.textView_payment_te).setOnClickListener {
            dialog.cancel()
            presenter.onPayment()
        }
        dialog.show()
    }

    private fun showConnectUsDialog() {
        val dialog = newDialog(R.layout.dialog_connect_us)
        dialog.findViewById<LinearLayout>(R.id.linearLayout_left_cu).setOnClickListener(DialogCancelClickListener(dialog))
        dialog.findViewById<LinearLayout>(R.id.linearLayout_right_cu).setOnClickListener(DialogCancelClickListener(dialog))
        // Like the support dialog in About, the contact entries leave the dialog open.
        dialog.findViewById<VazirTextView>(R.id.textView_whatsapp_cu).setOnClickListener {
            presenter.onAdminWhatsApp()
        }
        dialog.findViewById<VazirTextView>(R.id.textView_telegram_cu).setOnClickListener {
            presenter.onAdminTelegramApp()
        }
        dialog.show()
    }

    private fun showAnimationSpeedDialog() {
        val dialog = newDialog(R.layout.dialog_animation_speed_picker)
        dialog.findViewById<LinearLayout>(R.id.linearLayout_left_as).setOnClickListener(DialogCancelClickListener(dialog))
        dialog.findViewById<LinearLayout>(R.id.linearLayout_right_as).setOnClickListener(DialogCancelClickListener(dialog))
        dialog.findViewById<VazirTextView>(R.id.textView_cancel_as).setOnClickListener(DialogCancelClickListener(dialog))

        val titles = resources.getStringArray(R.array.main_speed_titles)
        val list = dialog.findViewById<ListView>(R.id.listView_speeds_as)
        list.adapter = ArrayAdapter<String>(activity, R.layout.spinner_row_item, titles)
        // The choice applies from the next startPlayback. A running playback keeps the rate it was
        // started with.
        list.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            animationSpeedPosition = position
            findViewById<VazirTextView>(R.id.textView_speed).text = activity.getString(R.string.main_speed_label, titles[position])
            dialog.cancel()
        }
        dialog.show()
    }

    /**
     * Report dialog: tracer, Jalali from/to dates (y/m/d) and times (H:m:00) through the picker
     * listeners, and whether raw positions are wanted. Sends "date time" for both ends.
     */
    private fun showLocationReportDialog(selected: TracerModel?) {
        // Without tracers the dialog cannot offer a choice, so a warning is shown instead.
        if (tracers.isEmpty()) {
            showMessage(R.string.no_tracer, TopAlert.AlertType.Warning)
            return
        }
        // A copy, so the spinner positions still match this list if tracers is replaced while the
        // dialog is open.
        val reportTracers = ArrayList(tracers)
        val dialog = newDialog(R.layout.dialog_location_report)
        locationReportDialog = dialog

        // The same two holders go to both date listeners, so a calendar that one stores through
        // element is the one the other reads.
        val pcFrom = Ref.ObjectRef<PersianCalendar>()
        pcFrom.element = PersianCalendar()
        val pcTo = Ref.ObjectRef<PersianCalendar>()
        pcTo.element = PersianCalendar()
        dialog.findViewById<VazirEditText>(R.id.editText_fromDate).setOnClickListener(FromDateClickListener(this, pcFrom, pcTo))
        dialog.findViewById<VazirEditText>(R.id.editText_toDate).setOnClickListener(ToDateClickListener(this, pcFrom, pcTo))
        dialog.findViewById<VazirEditText>(R.id.editText_fromTime).setOnClickListener(FromTimeClickListener(this))
        dialog.findViewById<VazirEditText>(R.id.editText_toTime).setOnClickListener(ToTimeClickListener(this))

        val spinner = dialog.findViewById<Spinner>(R.id.spinner_tracer_lr)
        val spinnerAdapter = ArrayAdapter<String>(activity, R.layout.spinner_row_item, reportTracers.map { it.title })
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_row_dropdown)
        spinner.adapter = spinnerAdapter
        // indexOfFirst gives -1 when nothing is preselected or the tracer is not in the list, and
        // the spinner then stays on its first row.
        val selectedPosition = reportTracers.indexOfFirst { it.id == selected?.id }
        if (selectedPosition >= 0) spinner.setSelection(selectedPosition)

        dialog.findViewById<LinearLayout>(R.id.linearLayout_left_lr).setOnClickListener { dialog.cancel() }
        dialog.findViewById<LinearLayout>(R.id.linearLayout_right_lr).setOnClickListener { dialog.cancel() }
        dialog.findViewById<VazirTextView>(R.id.textView_cancel_lr).setOnClickListener { dialog.cancel() }
        dialog.findViewById<VazirTextView>(R.id.textView_submit_lr).setOnClickListener {
            val fromDate = dialog.findViewById<VazirEditText>(R.id.editText_fromDate).text.toString()
            val toDate = dialog.findViewById<VazirEditText>(R.id.editText_toDate).text.toString()
            // Both dates are required. Empty times fall back to the whole day, so a date pair with
            // no times is sent as "<fromDate> 00:00:00" and "<toDate> 23:59:00".
            if (fromDate.isEmpty() || toDate.isEmpty()) {
                showToastMessage(R.string.main_report_dates_required)
                return@setOnClickListener
            }
            val fromTime = dialog.findViewById<VazirEditText>(R.id.editText_fromTime).text.toString().ifEmpty { "00:00:00" }
            val toTime = dialog.findViewById<VazirEditText>(R.id.editText_toTime).text.toString().ifEmpty { "23:59:00" }
            val isRaw = if (dialog.findViewById<VazirCheckBox>(R.id.checkBox_raw_lr).isChecked) 1 else 0
            dialog.cancel()
            // selectedItemPosition indexes the copied list the spinner was built from.
            presenter.onRequestLocationReport(reportTracers[spinner.selectedItemPosition], "$fromDate $fromTime", "$toDate $toTime", isRaw)
        }
        dialog.show()
    }

    // ---------------------------------------------------------------- route and playback

    private fun routeIcon(drawable: Int): BitmapDescriptor {
        // 30 × 30 px. The "route/" prefix keeps these keys apart from tracer icon keys.
        return markerIcons.getOrPut("route/$drawable") {
            BitmapDescriptorFactory.fromBitmap(MapIcon.resizeMapIcons(BitmapFactory.decodeResource(activity.resources, drawable), 30, 30))
        }
    }

    /**
     * Route mode: the report's path, a marker per point (tag = its TraceModel, shown when
     * showMarkers), the tracer markers hidden, the toolbar on Back and the playback controls shown.
     */
    fun addTracerRouteOnMap(traces: List<TraceModel>, tracer: TracerModel, showMarkers: Boolean) {
        // With no map the report is ignored.
        val map = googleMap ?: return
        // Any earlier route, its playback included, is cleared first. An empty report therefore
        // still removes the previous route.
        if (remainTracingMarkers.size > 0) leaveRouteMode()
        // Points without coordinates are dropped and the rest keep their order. Marker indexes,
        // the point count in the title and playback all count only the drawn points.
        val points = traces.filter { it.lat != null && it.lng != null }
        if (points.isEmpty()) {
            showMessage(R.string.main_report_empty, TopAlert.AlertType.Warning)
            return
        }
        closePanels()
        findViewById<View>(R.id.linearLayout_tracerDetails).visibility = View.GONE

        // The filter above ensures both coordinates are non-null here.
        val latLngs = points.map { LatLng(it.lat!!, it.lng!!) }
        routePolyline = map.addPolyline(PolylineOptions().width(8f).color(ContextCompat.getColor(activity, R.color.colorPrimary)).addAll(latLngs))
        val bounds = LatLngBounds.Builder()
        points.forEachIndexed { i, trace ->
            val icon = when {
                trace.isStart == 1 || i == 0 -> R.drawable.marker_trace_start
                trace.isEnd == 1 || i == points.size - 1 -> R.drawable.marker_trace_end
                trace.isStopped == 1 -> R.drawable.marker_trace_stop
                else -> R.drawable.marker_trace_point
            }
            // With showMarkers off the markers are hidden but still listed, so playback and the
            // point counts work the same.
            val marker = map.addMarker(MarkerOptions().position(latLngs[i]).icon(routeIcon(icon))
                .anchor(0.5f, 0.5f).flat(true).rotation(trace.course.toFloat()).visible(showMarkers))
            marker.tag = trace
            remainTracingMarkers.add(marker)
            bounds.include(latLngs[i])
        }
        // Tracer markers and trails stay hidden while the route is shown. addTracerMarker and
        // updateMarkerVisibility keep them hidden through the non-empty remainTracingMarkers.
        for (marker in tracerMarkers.values) marker.isVisible = false
        for (path in livePaths.values) path.isVisible = false

        routeTracer = tracer
        // A single point has no bounds extent, so a fixed zoom of 16 is used.
        val cameraUpdate = if (latLngs.size == 1) CameraUpdateFactory.newLatLngZoom(latLngs[0], 16f)
        else CameraUpdateFactory.newLatLngBounds(bounds.build(), 100)
        routeCameraUpdate = cameraUpdate
        map.animateCamera(cameraUpdate)

        refreshBackViewManager(2)
        // Each new route starts with no segments passed and the button on Play.
        countOfAlreadyPath = 0
        setPlay(false)
        findViewById<VazirTextView>(R.id.textView_routeTitle).text = activity.getString(R.string.main_route_title, tracer.title, points.size)
        findViewById<View>(R.id.linearLayout_routeControls).visibility = View.VISIBLE
    }

    /**
     * Leaves route mode: stops playback, removes the route, and shows the tracer markers again at
     * their latest positions (they were not moved while the route was shown).
     */
    private fun leaveRouteMode() {
        // Playback is stopped first, so its lines are removed and the camera reset before the
        // markers it moved are removed.
        if (isAnimating) stopPlayback()
        for (marker in remainTracingMarkers) marker.remove()
        remainTracingMarkers.clear()
        routePolyline?.remove()
        routePolyline = null
        routeCameraUpdate = null
        routeTracer = null
        countOfAlreadyPath = 0
        // Hides the point panel of the route being left.
        changeTraceContent(null)
        findViewById<View>(R.id.linearLayout_routeControls).visibility = View.GONE
        refreshBackViewManager(1)

        // Tracers without a marker are skipped. Each marker is reset from the stored model:
        // position, heading, icon (gray if expired) and saved visibility. Its trail follows the
        // marker's visibility.
        for (tracer in tracers) {
            val marker = tracerMarkers[tracer.id] ?: continue
            toLatLng(tracer.lastLat, tracer.lastLng)?.let { marker.position = it }
            marker.rotation = tracer.lastCourse.toFloat()
            marker.setIcon(markerIcon(tracer.usage?.code, if (tracer.isExpired == 1) "gray" else tracer.dataColor))
            marker.isVisible = isTracerShown(tracer.id)
            livePaths[tracer.id]?.isVisible = marker.isVisible
        }
    }

    /** Plays the route at the chosen speed. Animator needs at least two points. */
    private fun startPlayback() {
        // Without a map, a route framing, a route tracer or at least two route markers, nothing
        // starts and the button keeps showing Play.
        val map = googleMap ?: return
        val cameraUpdate = routeCameraUpdate ?: return
        val tracer = routeTracer ?: return
        if (remainTracingMarkers.size < 2) return
        countOfAlreadyPath = 0
        // The rate comes from the chosen speed, so position 1 plays at 20 ms per metre. Animator
        // receives the live marker list of the current route.
        animator = Animator(this, map, remainTracingMarkers, cameraUpdate, tracer, ANIMATION_SPEED_RATES[animationSpeedPosition])
        setPlay(true)
        animator!!.startAnimation(true)
    }

    private fun stopPlayback() {
        // Any lines Animator drew are removed with it. A route whose playback never started only
        // reframes the camera.
        animator?.let {
            it.stop()
            for (line in it.polylines) line.remove()
        }
        animator = null
        setPlay(false)
        changeTraceContent(null)
        // The camera returns to the route's framing.
        routeCameraUpdate?.let { googleMap?.animateCamera(it) }
    }

    /** Playback running: the speed cannot be changed meanwhile. */
    fun setAnimating(animating: Boolean) {
        isAnimating = animating
        // The speed button is disabled for as long as playback runs.
        findViewById<View>(R.id.textView_speed).isEnabled = !animating
    }

    /** The play button shows Stop while playing and Play otherwise. */
    fun setPlay(playing: Boolean) {
        findViewById<VazirTextView>(R.id.textView_play).setText(if (playing) R.string.main_stop else R.string.main_play)
    }

    /** Shows the route point of a marker (tag = TraceModel) in the point panel; null hides it. */
    fun changeTraceContent(marker: Marker?) {
        // A null marker, or one whose tag is not a TraceModel, hides the panel.
        val trace = marker?.tag as? TraceModel
        if (trace == null) {
            findViewById<View>(R.id.linearLayout_traceContent).visibility = View.GONE
            return
        }
        findViewById<VazirTextView>(R.id.textView_traceTime).text = activity.getString(R.string.main_trace_time, formatTime(trace.sentAt))
        findViewById<VazirTextView>(R.id.textView_traceSpeed).text = activity.getString(R.string.main_trace_speed, trace.speed)
        findViewById<VazirTextView>(R.id.textView_traceDistance).text = activity.getString(R.string.main_trace_distance, trace.distanceFromStart)
        findViewById<VazirTextView>(R.id.textView_traceStops).text = activity.getString(R.string.main_trace_stops, trace.stopCount, trace.totalStopDuration)
        // The marker's 1-based place among the route markers, with the total. For example, the
        // third of ten markers gives 3 and 10. A marker not in the list gives 0.
        findViewById<VazirTextView>(R.id.textView_traceProgress).text =
            activity.getString(R.string.main_trace_progress, remainTracingMarkers.indexOf(marker) + 1, remainTracingMarkers.size)
        findViewById<View>(R.id.linearLayout_traceContent).visibility = View.VISIBLE
    }
}
