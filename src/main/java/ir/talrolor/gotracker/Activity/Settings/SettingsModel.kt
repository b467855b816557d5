/*
 * Wraps the settings screen's storage and navigation so the presenter never touches key names or
 * defaults: each getter and saver reads or writes one SharedPreferenceHelper key. Notification
 * subscription goes through ApiClients with callbacks. The subscribe callback stores the
 * server-issued key hash under notification_key_md5, and the presenter later reads that key to
 * unsubscribe. Navigation uses the Activity passed in at construction.
 */
package ir.talrolor.gotracker.Activity.Settings

import android.app.Activity
import android.content.Intent

import ir.talrolor.gotracker.Activity.Main.MainActivity
import ir.talrolor.gotracker.DataModel.NotificationSubscribeResponse
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper

import okhttp3.ResponseBody

class SettingsModel (private val activity: Activity) {

    /**
     * Set from SettingsPresenter.onCreate through setPresenter.
     */
    private lateinit var presenter: SettingsPresenter

    fun setPresenter(presenter: SettingsPresenter) {
        this.presenter = presenter
    }

    /**
     * Asks the server for a notification subscription. On success the key hash is stored only when
     * the response casts to NotificationSubscribeResponse and its key is non-empty, so a wrong
     * type or a blank key leaves any earlier stored value untouched. Errors are ignored.
     */
    fun subscribeNotification() {
        ApiClients.subscribeNotification(object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                val response = data as? NotificationSubscribeResponse
                response?.let {
                    if (response.data.keyMd5.isNotEmpty()) {
                        SharedPreferenceHelper.setValue(
                            "notification_key_md5",
                            response.data.keyMd5
                        )
                    }
                }
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {}
        })
    }

    /**
     * Fire-and-forget: both callbacks are empty, so neither success nor failure changes stored
     * state.
     */
    fun unsubscribeNotification(notificationKeyMd5: String) {
        ApiClients.unsubscribeNotification(
            notificationKeyMd5,
            object : ResponseInterface {
                override fun onSuccess(data: Any?) {}

                override fun onError(errorCode: Int, errorBody: ResponseBody?) {}
            }
        )
    }

    /**
     * "-1" is passed as the default, and the presenter treats "-1" as meaning no PIN is set.
     */
    fun getPinFromSharedPreferences(): String {
        return SharedPreferenceHelper.getString("pin", "-1")
    }

    fun getDefaultMapFromSharedPreferences(): Int {
        return SharedPreferenceHelper.getInt("default_map_position", 0)
    }

    fun getSendCommandMethodFromSharedPreferences(): Int {
        return SharedPreferenceHelper.getInt("send_command_method_position", 2)
    }

    fun getMaxMapZoomFromSharedPreferences(): Int {
        return SharedPreferenceHelper.getInt("max_map_zoom", 17)
    }

    fun getLocationReportMarkerVisibilityStatusFromSharedPreferences(): Boolean {
        return SharedPreferenceHelper.getBoolean("location_report_marker_visibility_status", true)
    }

    fun getLiveLocationPathStatusFromSharedPreferences(): Boolean {
        return SharedPreferenceHelper.getBoolean("live_location_path_status", false)
    }

    fun getNotificationStatusFromSharedPreferences(): Boolean {
        return SharedPreferenceHelper.getBoolean("notification_status", true)
    }

    /**
     * An empty string here means no subscription key has been stored; callers check isNotEmpty
     * before unsubscribing.
     */
    fun getNotificationKeyMd5FromSharedPreferences(): String {
        return SharedPreferenceHelper.getString("notification_key_md5", "")
    }

    fun saveDefaultMapInSharedPreferences(position: Int) {
        SharedPreferenceHelper.setValue("default_map_position", position)
    }

    fun saveSendCommandMethodInSharedPreferences(position: Int) {
        SharedPreferenceHelper.setValue("send_command_method_position", position)
    }

    fun saveMaxMapZoomInSharedPreferences(value: Int) {
        SharedPreferenceHelper.setValue("max_map_zoom", value)
    }

    fun saveLocationReportMarkerVisibilityInSharedPreferences(status: Boolean) {
        SharedPreferenceHelper.setValue("location_report_marker_visibility_status", status)
    }

    fun saveLiveLocationPathInSharedPreferences(status: Boolean) {
        SharedPreferenceHelper.setValue("live_location_path_status", status)
    }

    fun saveNotificationInSharedPreferences(status: Boolean) {
        SharedPreferenceHelper.setValue("notification_status", status)
    }

    /**
     * Also called with "-1" to turn the PIN off.
     */
    fun savePinInSharedPreferences(pin: String) {
        SharedPreferenceHelper.setValue("pin", pin)
    }

    /**
     * Finishes this activity after launching MainActivity, so settings does not stay on the back
     * stack.
     */
    fun startMainActivity() {
        val intent = Intent(activity, MainActivity::class.java)
        activity.startActivity(intent)
        activity.finish()
    }

    fun finishActivity() {
        activity.finish()
    }
}
