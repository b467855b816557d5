/*
 * Application startup initialises shared preferences and the Reprint library, then fetches the
 * Firebase instance ID token asynchronously and enables Firebase Messaging auto-init. When the
 * token arrives, it is stored in Auth.notificationToken. If the notification_status preference
 * allows it, a subscription request is then sent through ApiClients. A successful reply with a
 * non-empty keyMd5 is saved under notification_key_md5.
 */
package ir.talrolor.gotracker

import android.app.Application
import com.github.ajalt.reprint.core.Reprint
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.messaging.FirebaseMessaging
import ir.talrolor.gotracker.DataModel.NotificationSubscribeResponse
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper
import okhttp3.ResponseBody

class GoTracker : Application() {

    override fun onCreate() {
        super.onCreate()
        // This runs first because the token callback and notificationStatusFromSharedPreferences
        // read preferences through this helper.
        SharedPreferenceHelper.initSharedPreferences(applicationContext)
        Reprint.initialize(this)
        val instanceId: FirebaseInstanceId = FirebaseInstanceId.getInstance()
        instanceId.getInstanceId().addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
            override fun onComplete(task: Task<InstanceIdResult>) {
                // A failed fetch leaves Auth.notificationToken unchanged and sends no
                // subscription.
                if (!task.isSuccessful) {
                    return
                }
                val result: InstanceIdResult? = task.getResult()
                // The token can still be null here, and it is stored as it is.
                val token = result?.token
                Auth.notificationToken = token
                if(notificationStatusFromSharedPreferences) subscribeNotification()
            }
        })
        val firebaseMessaging = FirebaseMessaging.getInstance()
        firebaseMessaging.isAutoInitEnabled = true
    }

    private fun subscribeNotification() {
        ApiClients.subscribeNotification(object : ResponseInterface{
            override fun onSuccess(data: Any?) {
                // The safe cast makes any other response type be ignored.
                val response = data as? NotificationSubscribeResponse
                if(response != null && response.data.keyMd5.isNotEmpty())
                    SharedPreferenceHelper.setValue("notification_key_md5", response.data.keyMd5)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {

            }
        })
    }

    /**
     * The preference is read again on each access and is true when it has never been set.
     */
    val notificationStatusFromSharedPreferences: Boolean
        get() = SharedPreferenceHelper.getBoolean("notification_status", true)
}
