/*
 * Wraps the notification network calls and the map and finish actions that the presenter needs
 * from the activity. Each ApiClients call gets an anonymous ResponseInterface that turns success
 * or failure into a call on the stored presenter. So the presenter must be set through
 * setPresenter before any response returns. Only the list fetch asks the presenter to show the
 * try-again view on error.
 */
package ir.talrolor.gotracker.Activity.Notifications

import android.app.Activity
import android.content.Intent
import android.net.Uri

import ir.talrolor.gotracker.DataModel.NotificationsResponse
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface

import okhttp3.ResponseBody

class NotificationsModel(private val activity: Activity) {

    interface OnDataFromServerListener {
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?, showTryAgainView: Boolean = false)
        fun onGetNotifications(notificationsResponse: NotificationsResponse?)
        fun onOpenAllNotifications()
        fun onOpenOneNotifications(viewPosition: Int)
    }

    /**
     * Lateinit, so a response that arrives before setPresenter runs would throw instead of being
     * delivered.
     */
    private lateinit var presenter: NotificationsPresenter

    fun setPresenter(presenter: NotificationsPresenter) {
        this.presenter = presenter
    }

    fun getNotifications(
        page: Int,
        notificationType: Int?,
        tracerId: Int?,
        fromDate: String?,
        toDate: String?
    ) {
        ApiClients.getNotifications(
            page = page,
            notificationType = notificationType,
            tracerId = tracerId,
            fromDate = fromDate,
            toDate = toDate,
            responseInterface = object :
                ResponseInterface {
                override fun onSuccess(data: Any?) {
                    // A payload of any other type becomes null, which the presenter ignores, so
                    // the current list stays unchanged.
                    val response = data as? NotificationsResponse
                    presenter.onGetNotifications(response)
                }

                override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                    // True here, while the open calls below use the default false, so only a
                    // failed list load offers a retry.
                    presenter.onErrorFromApi(errorCode, errorBody, true)
                }
            })
    }

    fun openAllNotifications() {
        ApiClients.openAllNotifications(responseInterface = object :
            ResponseInterface {
            override fun onSuccess(data: Any?) {
                presenter.onOpenAllNotifications()
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
            }
        })
    }

    fun openOneNotifications(notificationId: Int, viewPosition: Int) {
        ApiClients.openOneNotifications(notificationId, responseInterface = object :
            ResponseInterface {
            override fun onSuccess(data: Any?) {
                // The closure captures viewPosition and passes it back unchanged, so the view
                // knows which row to update.
                presenter.onOpenOneNotifications(viewPosition)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
            }
        })
    }

    fun startShareLocationIntent(lat: String, lng: String) {
        val gmmIntentUri =
            Uri.parse("geo:$lat,$lng?q=$lat,$lng(مکان هشدار)")
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        activity.startActivity(mapIntent)
    }

    fun finishActivity() {
        activity.finish()
    }

}
