/*
 * Validates the edit form, starts the API call, and turns its outcome into either a finished
 * activity or an error alert. It is the listener for both the view and the model, so its onCreate
 * must run before either can reach it.
 */
package ir.talrolor.gotracker.Activity.Services.EditService

import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.DataModel.ServiceResponse
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler

import okhttp3.ResponseBody

class EditServicePresenter(private val view: EditServiceView, private val model: EditServiceModel) : EditServiceView.OnViewActionListener, EditServiceModel.OnDataFromServerListener {

    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)
    }

    override fun onCommitEditService(viewPosition: Int, tracerId: Int, serviceId: Int, serviceTitle: String, duration: String) {
        // Both inputs are checked. For example, title "abc" with duration "30" sends a request,
        // while "ab" or duration "3.5" shows a toast and sends nothing.
        if (serviceTitle.length < 3) {
            view.showToastMessage(R.string.invalid_service_title)
        } else if (duration.toIntOrNull() == null) {
            view.showToastMessage(R.string.invalid_duration)
        } else {
            // The progress bar is hidden again only in onErrorFromApi; on success the activity
            // finishes.
            view.progressBarManager(true)
            model.editService(viewPosition, tracerId, serviceId, serviceTitle, duration.toInt())
        }
    }

    override fun onEditServiceDone(viewPosition: Int, serviceResponse: ServiceResponse?) {
        if (serviceResponse != null) {
            model.finishActivityWithResult(viewPosition, serviceResponse.data)
        }
    }

    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?) {
        view.progressBarManager(false)
        // An errorCode of -1 is treated as no server reply and shown as an internet error. Any
        // other code gets its text from RetrofitErrorHandler.
        if (errorCode != -1) {
            val message = RetrofitErrorHandler(errorCode, errorBody).message
            view.showMessage(message, TopAlert.AlertType.Error)
        } else {
            view.showMessage(R.string.internet_err, TopAlert.AlertType.Error)
        }
    }

    fun onDestroy() {}
}
