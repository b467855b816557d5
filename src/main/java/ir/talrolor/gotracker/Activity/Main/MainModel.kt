/*
 * Connects the main screen's presenter to REST calls through ApiClients, a Socket.IO connection
 * for live tracer positions, stored preferences, and intents that open other screens or apps.
 * Results arrive asynchronously and go to the presenter given to setPresenter, so that call must
 * come before any request or socket start. Tracers fetched over REST are kept in an id-keyed map
 * by initTracerHashMap, and socket position updates are copied onto those same objects by
 * updateTracerData. startSocketConnection rebuilds the socket from scratch and registers every
 * handler before connecting.
 */
package ir.talrolor.gotracker.Activity.Main

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.app.ActivityCompat
import com.google.gson.Gson
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter
import ir.talrolor.gotracker.Activity.About.AboutActivity
import ir.talrolor.gotracker.Activity.Invoices.InvoicesActivity
import ir.talrolor.gotracker.Activity.Login.LoginActivity
import ir.talrolor.gotracker.Activity.Notifications.NotificationsActivity
import ir.talrolor.gotracker.Activity.Profile.ProfileActivity
import ir.talrolor.gotracker.Activity.Services.ServicesActivity
import ir.talrolor.gotracker.Activity.Settings.SettingsActivity
import ir.talrolor.gotracker.Activity.Tracers.TracersActivity
import ir.talrolor.gotracker.DataModel.CheckLocationReportResponse
import ir.talrolor.gotracker.DataModel.RequestLocationReportModel
import ir.talrolor.gotracker.DataModel.RequestLocationReportResponse
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.DataModel.TracerSocketModel
import ir.talrolor.gotracker.DataModel.TracersResponse
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import ir.talrolor.gotracker.Unit.Network.RetrofitClient
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every callback goes to the presenter through OnDataFromServerListener, OnSocketStatusChange or
 * OnSocketData, which it implements.
 */
class MainModel(private val activity: Activity) {
    /**
     * Null until startSocketConnection runs, and replaced on each start or reconnect after the
     * previous socket is closed.
     */
    private var socket: Socket? = null
    /**
     * Tracers keyed by id; null until initTracerHashMap runs, so both getters below return null
     * before then.
     */
    private var tracers: HashMap<Int, TracerModel>? = null


    /**
     * Reading this before setPresenter throws UninitializedPropertyAccessException, so any
     * callback firing earlier would fail.
     */
    private lateinit var presenter: MainPresenter


    fun setPresenter(presenter: MainPresenter) {
        this.presenter = presenter
    }

    /**
     * The three REST calls below report through these methods, and every failure goes to
     * onErrorFromApi with the code and body that ApiClients passes.
     */
    interface OnDataFromServerListener {
        fun onTracersResponse(tracers: ArrayList<TracerModel>)
        fun onCheckLocationReportResponse(
            checkLocationReportResponse: CheckLocationReportResponse?, tracerModel: TracerModel
        )

        fun onRequestLocationReportResponse(
            requestLocationReportModel: RequestLocationReportModel?, tracerModel: TracerModel
        )

        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?)
    }

    /**
     * Both outcomes are ignored, so logout goes on whether or not the server drops the
     * subscription.
     */
    private fun unsubscribeNotification(notificationKeyMd5: String) {
        val responseInterface = object : ResponseInterface {
            override fun onSuccess(data: Any?) {
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
            }
        }
        ApiClients.unsubscribeNotification(
            notificationKeyMd5, responseInterface
        )
    }

    fun getTracers() {
        ApiClients.getTracers(object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                // Only the tracers list of the cast response is forwarded.
                val tracersResponse = data as? TracersResponse
                presenter.onTracersResponse(tracersResponse!!.tracers)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
            }
        })
    }


    fun requestLocationReport(tracer: TracerModel, fromTime: String, toTime: String, isRaw: Int) {
        ApiClients.requestLocationReport(tracer.id,
            fromTime,
            toTime,
            isRaw,
            object : ResponseInterface {
                override fun onSuccess(data: Any?) {
                    // Only the data field is forwarded, together with the tracer the request was
                    // made for, so the presenter can tell which tracer the report belongs to.
                    val requestLocationReportResponse = data as? RequestLocationReportResponse
                    presenter.onRequestLocationReportResponse(
                        requestLocationReportResponse!!.data, tracer
                    )
                }

                override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                    presenter.onErrorFromApi(errorCode, errorBody)
                }
            })
    }

    fun checkLocationReport(reportToken: String, tracer: TracerModel) {
        ApiClients.checkLocationReport(reportToken, object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                // Unlike the other two calls, the cast result is passed on as it is, so the
                // presenter receives null when data is not a CheckLocationReportResponse.
                val checkLocationReportResponse = data as? CheckLocationReportResponse
                presenter.onCheckLocationReportResponse(
                    checkLocationReportResponse, tracer
                )
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
            }
        })
    }

    /**
     * Fed by the connect, authenticate and disconnect handlers in startSocketConnection.
     */
    interface OnSocketStatusChange {
        fun onConnected()
        fun onFailedConnection()
        fun onDisconnected()
    }

    /**
     * Fed by the lastLocations handler, with a fresh map on each event.
     */
    interface OnSocketData {
        fun onLastLocation(tracerSocketModels: HashMap<Int, TracerSocketModel>)
    }

    fun startSocketConnection() {
        // Closing first means a repeated call, including one from the reconnect handler, never
        // leaves an older socket connected next to the new one.
        closeSocketConnection()
        socket = IO.socket(RetrofitClient.BASE_URL_SOCKET)
        if (socket != null) {
            // Socket.IO listeners run on the client's event thread, not on the main thread.
            socket!!.on(Socket.EVENT_CONNECT, object : Emitter.Listener {
                override fun call(vararg args: Any?) {
                    presenter.onConnected()
                }
            })
        }
        // The auth message is emitted before connect(). The Socket.IO client buffers emits until
        // the connection opens, so it is sent first.
        val authObject = JSONObject()
        authObject.put("token", Auth.token)
        if (socket != null) {
            socket!!.emit("authenticate", authObject)
        }
        if (socket != null) {
            socket!!.on("authenticate", object : Emitter.Listener {
                override fun call(vararg args: Any?) {
                    try {
                        val response = JSONObject(args[0].toString())
                        // A status of 0, or a reply that cannot be parsed, counts as failed
                        // authentication and closes the socket. The close reports a disconnect at
                        // once, so the failure is reported after it and stays shown.
                        if (response.getInt("status") == 0) {
                            if (socket != null) {
                                socket!!.close()
                            }
                            presenter.onFailedConnection()
                        }
                    } catch (e: Exception) {
                        if (socket != null) {
                            socket!!.close()
                        }
                        presenter.onFailedConnection()
                    }
                }
            })
        }
        if (socket != null) {
            // Sends the first argument of each server heartbeat back unchanged, under the same
            // event name.
            socket!!.on("heartbeat", object : Emitter.Listener {
                override fun call(vararg args: Any?) {
                    if (socket != null) {
                        socket!!.emit("heartbeat", args[0])
                    }
                }
            })
        }
        if (socket != null) {
            // Each event carries a JSON array of tracer objects. Gson parses each one into a
            // TracerSocketModel, keyed by its id. When two entries share an id the later one wins,
            // so [{id:3,…},{id:3,…}] gives a one-entry map that holds the second. Nothing is
            // merged here; copying onto the stored tracers is left to updateTracerData.
            socket!!.on("lastLocations", object : Emitter.Listener {
                override fun call(vararg args: Any?) {
                    val tracerSocketModels = HashMap<Int, TracerSocketModel>()
                    val data = JSONArray(args[0].toString())
                    for (i in 0 until data.length()) {
                        val tracerObject = data.getJSONObject(i)
                        val tracer = Gson().fromJson(
                            tracerObject.toString(), TracerSocketModel::class.java
                        )
                        tracerSocketModels[tracer.id] = tracer
                    }
                    presenter.onLastLocation(tracerSocketModels)
                }
            })
        }
        if (socket != null) {
            socket!!.on(Socket.EVENT_DISCONNECT, object : Emitter.Listener {
                override fun call(vararg args: Any?) {
                    presenter.onDisconnected()
                }
            })
        }

        if (socket != null) {
            // A reconnect rebuilds the whole socket through startSocketConnection, so
            // authentication is sent again and the handlers are registered on the new instance.
            socket!!.on("reconnect", object : Emitter.Listener {
                override fun call(vararg args: Any?) {
                    startSocketConnection()
                }
            })
        }
        if (socket != null) {
            // Connecting last puts every handler above in place before any server event can
            // arrive.
            socket!!.connect()
        }
    }

    /**
     * The field still points at the closed socket afterwards; the next startSocketConnection
     * replaces it.
     */
    fun closeSocketConnection() {
        if (socket != null) {
            socket!!.close()
        }
    }

    fun initTracerHashMap(tracers: List<TracerModel>) {
        // Replaces any earlier map instead of merging, so tracers absent from the new list drop
        // out. Among duplicate ids, the last in the list is kept.
        this.tracers = HashMap()
        tracers.forEach { tracer ->
            this.tracers!![tracer.id] = tracer
        }
    }

    /**
     * Builds a new list on each read, holding the same TracerModel objects. Its order follows the
     * HashMap, not the list given to initTracerHashMap.
     */
    val tracersInArray: ArrayList<TracerModel>?
        get() = if (tracers != null) {
            ArrayList(
                tracers!!.values
            )
        } else null
    /**
     * Returns the live map itself, so changes made through it change this model's state.
     */
    val tracersInHashMap: HashMap<Int, TracerModel>?
        get() = tracers

    /**
     * Does nothing when the map is unset or the id is unknown. Otherwise the socket fields are
     * copied onto the existing TracerModel in place, and the put stores that same object again.
     */
    fun updateTracerData(tracerId: Int, tracerSocketModel: TracerSocketModel?) {
        val tracer = tracers?.get(tracerId)
        if (tracer != null) {
            tracer.lastLat = tracerSocketModel!!.lat
            tracer.lastLng = tracerSocketModel.lng
            tracer.lastSent = tracerSocketModel.sentAt
            tracer.lastSpeed = tracerSocketModel.speed
            tracer.lastAcc = tracerSocketModel.acc
            tracer.lastCourse = tracerSocketModel.course
            tracer.dataColor = tracerSocketModel.dataColor
            tracers?.put(tracerId, tracer)
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the Maps package is absent, and that
     * becomes false.
     */
    fun isGoogleMapsInstalled(): Boolean {
        return try {
            activity.packageManager.getApplicationInfo("com.google.android.apps.maps", 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * The getters below pass these fallbacks: map position 0, max zoom 17, live path off, report
     * markers shown.
     */
    fun getDefaultMapFromSharedPreferences(): Int {
        return SharedPreferenceHelper.getInt("default_map_position", 0)
    }

    fun getMaxMapZoomFromSharedPreferences(): Int {
        return SharedPreferenceHelper.getInt("max_map_zoom", 17)
    }

    fun getLiveLocationPathStatusFromSharedPreferences(): Boolean {
        return SharedPreferenceHelper.getBoolean("live_location_path_status", false)
    }

    fun getLocationReportMarkerVisibilityStatusFromSharedPreferences(): Boolean {
        return SharedPreferenceHelper.getBoolean("location_report_marker_visibility_status", true)
    }


    /**
     * An empty string means no key is stored, and logout relies on that to skip unsubscribing.
     */
    private fun getNotificationKeyMd5FromSharedPreferences(): String {
        return SharedPreferenceHelper.getString("notification_key_md5", "")
    }

    /**
     * The activity's permission result callback receives 1905 as the request code for this
     * request.
     */
    fun requestLocationPermissions() {
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
            ),
            1905
        )
    }

    /**
     * The intent is pinned to the Google Maps package, so no other app can handle it, and
     * isGoogleMapsInstalled is the check to make first. For 35.7 and 51.4 the URI is
     * google.navigation:q=35.7,51.4.
     */
    fun startGoogleMapNavigationIntent(lastLat: String, lastLng: String) {
        val gmmIntentUri = Uri.parse("google.navigation:q=$lastLat,$lastLng")
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        mapIntent.setPackage("com.google.android.apps.maps")
        activity.startActivity(mapIntent)
    }

    /**
     * A generic geo URI that any map app can take. The q part repeats the point to mark it, for
     * example geo:35.7,51.4?q=35.7,51.4.
     */
    fun startNavigationIntent(lastLat: String, lastLng: String) {
        val geoString = "geo:" + lastLat + "," + lastLng + "?q=" + lastLat + "," + lastLng
        activity.startActivity(
            Intent(
                Intent.ACTION_VIEW, Uri.parse(geoString)
            )
        )
    }

    fun startShareLocationIntent(lat: String, lng: String) {
        val shareBody = "http://maps.google.com/?q=$lat,$lng"
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "مکان ردیاب")
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        activity.startActivity(
            Intent.createChooser(
                sharingIntent, "اشتراک گذاری مکان ردیاب"
            )
        )
    }

    /**
     * Opens the payment page with the auth token in its query string, through a chooser so the
     * user picks the browser.
     */
    fun startPaymentIntent() {
        val browserIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(RetrofitClient.BASE_URL + "/payment/?token=" + Auth.token)
        )
        val intent = Intent.createChooser(browserIntent, "Go Tracker")
        activity.startActivity(intent)
    }

    /**
     * Finishes this activity after starting the next one, so back does not return here.
     * startSettingsActivity does the same; the other screens leave it on the stack.
     */
    fun startProfileActivity() {
        val intent = Intent(activity, ProfileActivity::class.java)
        activity.startActivity(intent)
        activity.finish()
    }

    /**
     * ArrayList is Serializable, so the list goes in as a Serializable extra under "tracers", as
     * it does for the notifications and services screens.
     */
    fun startTracersActivity(tracers: ArrayList<TracerModel>) {
        val intent = Intent(activity, TracersActivity::class.java)
        intent.putExtra("tracers", tracers)
        activity.startActivity(intent)
    }

    fun startNotificationsActivity(tracers: ArrayList<TracerModel>) {
        val intent = Intent(activity, NotificationsActivity::class.java)
        intent.putExtra("tracers", tracers)
        activity.startActivity(intent)
    }

    fun startServicesActivity(tracers: ArrayList<TracerModel>) {
        val intent = Intent(activity, ServicesActivity::class.java)
        intent.putExtra("tracers", tracers)
        activity.startActivity(intent)
    }

    fun startInvoicesActivity() {
        activity.startActivity(Intent(activity, InvoicesActivity::class.java))
    }

    fun startSettingsActivity() {
        val intent = Intent(activity, SettingsActivity::class.java)
        activity.startActivity(intent)
        activity.finish()
    }

    fun startAboutActivity() {
        val intent = Intent(activity, AboutActivity::class.java)
        activity.startActivity(intent)
    }

    /**
     * The key is read before clearSharedPreferences wipes it; clearing first would lose it and
     * skip the unsubscribe. CLEAR_TASK with NEW_TASK removes every activity in the task, so back
     * cannot return to this screen after logout.
     */
    fun logout() {
        if (getNotificationKeyMd5FromSharedPreferences().length > 0) unsubscribeNotification(
            getNotificationKeyMd5FromSharedPreferences()
        )
        val loginIntent = Intent(activity, LoginActivity::class.java)
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        SharedPreferenceHelper.clearSharedPreferences()
        activity.startActivity(loginIntent)
    }

    fun startAdminTeleIntent() {
        val context = activity.applicationContext
        // When the Telegram package is installed the link opens inside it; otherwise any app that
        // handles the https link opens it.
        if (isAppAvailable(context, "org.telegram.messenger")) {
            val telegram = Intent(Intent.ACTION_VIEW)
            telegram.data = Uri.parse("https://telegram.me/+989000000000")
            telegram.setPackage("org.telegram.messenger")
            activity.startActivity(telegram)
        } else {
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse("https://telegram.me/+989000000000")
            activity.startActivity(i)
        }
    }

    /**
     * No install check is made; whatever app handles the link opens it.
     */
    fun startAdminWhatsAppIntent() {
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse("https://wa.me/+989000000000")
        activity.startActivity(i)
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package. GET_ACTIVITIES only
     * shapes the returned info, which is thrown away.
     */
    private fun isAppAvailable(context: Context, appName: String): Boolean {
        val pm = context.packageManager
        return try {
            pm.getPackageInfo(appName, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Finishes the activity this model was built with.
     */
    fun finishActivity() {
        activity.finish()
    }
}
