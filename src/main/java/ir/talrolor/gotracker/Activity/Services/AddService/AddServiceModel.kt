/*
 * Sends a new service to the server and ends the screen. Calls from the presenter go out through
 * ApiClients, and the callback's outcome goes back to the presenter. The presenter then asks this
 * class to close the activity, with or without a result.
 */
package ir.talrolor.gotracker.Activity.Services.AddService

import android.app.Activity
import android.content.Intent
import ir.talrolor.gotracker.DataModel.ServiceModel
import ir.talrolor.gotracker.DataModel.ServiceResponse
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import okhttp3.ResponseBody

class AddServiceModel(private val activity: Activity) {
    interface OnDataFromServerListener {
        fun onAddServiceDone(serviceResponse: ServiceResponse?)
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?)
    }

    private lateinit var presenter: AddServicePresenter

    fun setPresenter(presenter: AddServicePresenter) {
        this.presenter = presenter
    }

    fun addService(
        tracerId: Int,
        groupId: Int,
        serviceTitle: String,
        startedAt: String,
        duration: Int
    ) {
        ApiClients.addService(
            tracerId,
            groupId, serviceTitle, startedAt, duration,
            object : ResponseInterface {
                override fun onSuccess(data: Any?) {
                    // Any payload that is not a ServiceResponse reaches the presenter as null.
                    presenter.onAddServiceDone(data as? ServiceResponse)
                }

                override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                    presenter.onErrorFromApi(errorCode, errorBody)
                }

            })
    }

    fun finishActivity() {
        activity.finish()
    }

    fun finishActivityWithResult(data: ServiceModel) {
        val intent = Intent()
        intent.putExtra("service", data)
        // The result must be set before finish so the launching screen receives RESULT_OK with the
        // new service under the key "service".
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }
}
