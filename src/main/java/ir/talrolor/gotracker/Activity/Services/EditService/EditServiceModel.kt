/*
 * Runs the edit-service API call and finishes the activity, reporting each outcome back to the
 * presenter. The presenter field is lateinit, so setPresenter must run before editService is
 * called or a callback fires. The presenter's onCreate makes that call.
 */
package ir.talrolor.gotracker.Activity.Services.EditService

import android.app.Activity
import android.content.Intent

import ir.talrolor.gotracker.DataModel.ServiceModel
import ir.talrolor.gotracker.DataModel.ServiceResponse
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface

import okhttp3.ResponseBody

class EditServiceModel(private val activity: Activity) {

    private lateinit var presenter: EditServicePresenter

    interface OnDataFromServerListener {
        fun onEditServiceDone(viewPosition: Int, serviceResponse: ServiceResponse?)
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?)
    }

    fun setPresenter(presenter: EditServicePresenter) {
        this.presenter = presenter
    }

    fun editService(viewPosition: Int, tracerId: Int, serviceId: Int, serviceTitle: String, duration: Int) {
        ApiClients.editService(tracerId, serviceId, serviceTitle, duration, object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                // A payload that is not a ServiceResponse becomes null, and the presenter ignores
                // null.
                presenter.onEditServiceDone(viewPosition, data as? ServiceResponse)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
            }
        })
    }

    fun finishActivity() {
        activity.finish()
    }

    fun finishActivityWithResult(viewPosition: Int, data: ServiceModel) {
        val resultIntent = Intent()
        // These use the same "service" and "viewPosition" keys the activity reads from its launch
        // intent, and the result is returned with RESULT_OK.
        resultIntent.putExtra("service", data)
        resultIntent.putExtra("viewPosition", viewPosition)

        activity.setResult(Activity.RESULT_OK, resultIntent)
        activity.finish()
    }

}
