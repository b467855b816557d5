/*
 * Connects a map screen's view to its data model and handles callbacks from each. onCreate
 * registers this presenter with both sides, so it has to run before any callback can reach it.
 * After the map is ready, the tracer list is loaded and drawn, and then a socket is opened to
 * stream live positions; onDestroy closes that socket. A location-report request is polled every 2
 * seconds until the server returns its data or about 30 seconds go by.
 */
package ir.talrolor.gotracker.Activity.Main

import android.os.Handler
import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.DataModel.CheckLocationReportResponse
import ir.talrolor.gotracker.DataModel.RequestLocationReportModel
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.DataModel.TracerSocketModel
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import okhttp3.ResponseBody

/**
 * Implements the view's action listener and three model listener interfaces, so user actions,
 * server replies and socket events all come back through this one object.
 */
class MainPresenter(private val view: MainView, private val model: MainModel) : MainView.OnViewActionListener, MainModel.OnDataFromServerListener, MainModel.OnSocketStatusChange, MainModel.OnSocketData {

    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)
    }

    fun onDestroy() {
        model.closeSocketConnection()
    }

    /**
     * The progress bar shown here stays up until onTracersResponse or onErrorFromApi hides it.
     */
    fun onMapReady() {
        val defaultMap = model.getDefaultMapFromSharedPreferences()
        view.setDefaultMap(defaultMap)
        view.changeMap(defaultMap)
        view.changeMapMaxZoom(model.getMaxMapZoomFromSharedPreferences())
        view.refreshBackViewManager(1)
        view.progressBarManager(true)
        model.getTracers()
        model.requestLocationPermissions()
    }

    override fun onProfile() {
        model.startProfileActivity()
    }

    override fun onTracers() {
        // If the tracer list has not loaded yet (null), the menu action does nothing; the same
        // guard is used by notifications and services.
        val tracers = model.tracersInArray
        if (tracers != null) {
            model.startTracersActivity(tracers)
        }
    }

    override fun onNotifications() {
        val tracers = model.tracersInArray
        if (tracers != null) {
            model.startNotificationsActivity(tracers)
        }
    }

    override fun onServices() {
        val tracers = model.tracersInArray
        if (tracers != null) {
            model.startServicesActivity(tracers)
        }
    }

    override fun onInvoices() {
        model.startInvoicesActivity()
    }

    override fun onSettings() {
        model.startSettingsActivity()

    }

    override fun onAbout() {
        model.startAboutActivity()
    }

    override fun onLogOut() {
        model.logout()
    }

    override fun onRefresh() {
        // Markers are cleared before reloading, because onTracersResponse adds every tracer again.
        view.clearMarkers()
        view.updateMapZoom()
        view.progressBarManager(true)
        model.getTracers()
    }

    override fun onMeToCar(lastLat: String?, lastLng: String?) {
        // Navigation runs only when both coordinates are known. The Google Maps intent is used
        // when that app is installed, and a generic navigation intent otherwise.
        if (lastLat != null && lastLng != null) {
            if (model.isGoogleMapsInstalled()) {
                model.startGoogleMapNavigationIntent(lastLat, lastLng)
            } else {
                model.startNavigationIntent(lastLat, lastLng)
            }
        }
    }

    override fun onShareTracerLocation(lastLat: String?, lastLng: String?) {
        if (lastLat != null && lastLng != null) {
            model.startShareLocationIntent(lastLat, lastLng)
        }
    }

    override fun onRequestLocationReport(tracer: TracerModel, fromTime: String, toTime: String, isRaw: Int) {
        // The check-response callbacks hide this progress bar once the report arrives, fails or
        // times out.
        view.progressBarManager(true)
        model.requestLocationReport(tracer, fromTime, toTime, isRaw)
    }

    override fun onPayment() {
        model.startPaymentIntent()
    }

    override fun onAdminWhatsApp() {
        model.startAdminWhatsAppIntent()
    }

    override fun onAdminTelegramApp() {
        model.startAdminTeleIntent()
    }

    override fun onTracersResponse(tracers: ArrayList<TracerModel>) {
        view.progressBarManager(false)
        // The hash map has to be built first, because tracersInArray is read back from the model
        // right after. An empty or null list only shows a warning, and no socket is started.
        model.initTracerHashMap(tracers)
        val tracersInArray: MutableList<TracerModel>? = model.tracersInArray
        if (tracersInArray == null || tracersInArray.size == 0) {
            view.showMessage(R.string.no_tracer, TopAlert.AlertType.Warning)
        } else {
            view.addTracerOnMap(tracersInArray)
            view.tracerExpireTimeManager(model.tracersInArray!!)
            model.startSocketConnection()
        }
    }

    /**
     * Holds the time of the first status check. Polling continues while now minus this value is at
     * most 30000 ms.
     */
    private var requestLocationReportTimeOut: Long = 0
    /**
     * Holds the newest request's token. A later request overwrites it, so any poll still pending
     * checks the newest report.
     */
    private var lastRequestLocationReportToken: String = ""

    override fun onRequestLocationReportResponse(requestLocationReportModel: RequestLocationReportModel?, tracer: TracerModel) {
        if (requestLocationReportModel != null) {
            lastRequestLocationReportToken = requestLocationReportModel.token
            val handler = Handler()
            // The first check waits 2000 ms. The timestamp is set when that check runs, so the 30
            // s window starts from the first poll, not from the request.
            handler.postDelayed({
                model.checkLocationReport(lastRequestLocationReportToken, tracer)
                requestLocationReportTimeOut = System.currentTimeMillis()
            }, 2000)
        } else {
            view.progressBarManager(false)
            view.showMessage(R.string.server_err, TopAlert.AlertType.Error)
        }
    }

    override fun onCheckLocationReportResponse(requestLocationReportResponse: CheckLocationReportResponse?, tracer: TracerModel) {
        if (requestLocationReportResponse != null) {
            val requestStatus = requestLocationReportResponse.requestStatus
            // Status 1 or 2 means keep polling. For example, with the first check at t=0, a
            // status-1 reply at 12000 ms schedules another check, but one at 30001 ms ends with a
            // toast. Status 3 draws the route.
            if (requestStatus == 1 || requestStatus == 2) {
                if (System.currentTimeMillis() - requestLocationReportTimeOut <= 30000) {
                    val handler = Handler()
                    handler.postDelayed({ model.checkLocationReport(lastRequestLocationReportToken, tracer) }, 2000)
                } else {
                    // Time Out
                    view.progressBarManager(false)
                    view.showToastMessage(R.string.server_err)
                }
            } else if (requestStatus == 3) {
                view.progressBarManager(false)
                val data = requestLocationReportResponse.data
                view.addTracerRouteOnMap(data.traces, tracer, model.getLocationReportMarkerVisibilityStatusFromSharedPreferences())
            }
        } else {
            view.progressBarManager(false)
            view.showMessage(R.string.server_err, TopAlert.AlertType.Error)
        }
    }

    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?) {
        view.progressBarManager(false)
        // 401 and 403 log the user out, -1 means no network, and any other code is turned into a
        // message by RetrofitErrorHandler.
        when (errorCode) {
            401, 403 -> model.logout()
            -1 -> view.showMessage(R.string.internet_err, TopAlert.AlertType.Error)
            else -> view.showMessage(RetrofitErrorHandler(errorCode, errorBody).message, TopAlert.AlertType.Error)
        }
    }

    /**
     * For each loaded tracer, compares the stored model with the socket's data. Tracers missing
     * from either map, and expired ones (isExpired == 1), are skipped. The !! throws if the tracer
     * list was never loaded.
     */
    override fun onLastLocation(socketData: HashMap<Int, TracerSocketModel>) {
        val tracersHashMap = model.tracersInHashMap
        for (tracer in model.tracersInArray!!) {
            val oldTracerModel = tracersHashMap?.get(tracer.id)
            // A tracer that the socket data doesn't hold (deleted since) is passed over.
            if (oldTracerModel != null && socketData[tracer.id] != null) {
                if (oldTracerModel.isExpired != 1) {
                    var sendSocketEventToViewArrived: Boolean = false

                    // A change in position, course or color moves the marker. This happens only
                    // when remainTracingMarkers is empty, but the event is still recorded.
                    if (oldTracerModel.lastLat != socketData[tracer.id]!!.lat
                            || oldTracerModel.lastLng != socketData[tracer.id]!!.lng
                            || oldTracerModel.lastCourse != socketData[tracer.id]!!.course
                            || oldTracerModel.dataColor != socketData[tracer.id]!!.dataColor
                    ) {
                        if (view.remainTracingMarkers.size == 0) {
                            view.updateMarkerData(tracer.id, socketData[tracer.id]!!.lat, socketData[tracer.id]!!.lng,
                                    socketData[tracer.id]!!.course, tracer.usage.code, socketData[tracer.id]!!.dataColor, model.getLiveLocationPathStatusFromSharedPreferences())
                        }
                        sendSocketEventToViewArrived = true
                    }
                    // Update the tracer details on the view
                    if (oldTracerModel.lastSent != socketData[tracer.id]!!.sentAt || oldTracerModel.lastSpeed != socketData[tracer.id]!!.speed || oldTracerModel.lastAcc != socketData[tracer.id]!!.acc
                            || oldTracerModel.lastSatCount != socketData[tracer.id]!!.satCount) {
                        sendSocketEventToViewArrived = true
                        tracer.lastSent = socketData[tracer.id]!!.sentAt
                        tracer.lastSpeed = socketData[tracer.id]!!.speed
                        tracer.lastAcc = socketData[tracer.id]!!.acc
                        tracer.lastSatCount = socketData[tracer.id]!!.satCount

                        view.activity.runOnUiThread { view.updateTracerDetailsView(tracer) }
                    }

                    // Storing the new socket data in the model makes the next comparison run
                    // against these values, so unchanged data later causes no update.
                    if (sendSocketEventToViewArrived) {
                        model.updateTracerData(tracer.id, socketData[tracer.id])
                    }
                }
            }
        }
    }

    override fun onConnected() {
        // The toolbar title gets 1 when connected, -1 when the connection failed and 0 when
        // disconnected.
        view.updateToolbarTitle(1)
    }

    override fun onFailedConnection() {
        view.updateToolbarTitle(-1)
    }

    override fun onDisconnected() {
        view.updateToolbarTitle(0)
    }
}
