/*
 * Sits between the form and the network model. It validates form input, converts the picked
 * Persian date to Gregorian, and shows a progress bar while the request runs, hiding it on either
 * outcome. Success closes the screen with the returned service, and errors become alerts.
 */
package ir.talrolor.gotracker.Activity.Services.AddService

import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.DataModel.ServiceResponse
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import okhttp3.ResponseBody
import saman.zamani.persiandate.PersianDate

class AddServicePresenter(
        private val view: AddServiceView,
        private val model: AddServiceModel
) : AddServiceView.OnViewActionListener, AddServiceModel.OnDataFromServerListener {

    /**
     * Must be called once before user input, since the view and model keep the presenter in
     * lateinit fields.
     */
    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)
    }

    /**
     * Checks stop at the first failing field, so only one warning shows. Duration must be a whole
     * number that fits an Int.
     */
    override fun onCommitAddService(serviceTitle: String, tracerId: Int, groupId: Int, startDate: String, duration: String) {
        if (serviceTitle.length < 3) {
            view.showMessage(R.string.invalid_service_title, TopAlert.AlertType.Warning)
            return
        }
        if (startDate.isEmpty()) {
            view.showMessage(R.string.invalid_start_date, TopAlert.AlertType.Warning)
            return
        }
        // For example "12" passes, while "1.5", "" or a number beyond Int range gives null and a
        // warning.
        if (duration.toIntOrNull() == null) {
            view.showMessage(R.string.invalid_duration, TopAlert.AlertType.Warning)
            return
        }

        // The date text comes from the picker as year/month/day with a 1-based month, so the three
        // parts parse as ints.
        val year = startDate.split("/")[0].toInt()
        val month = startDate.split("/")[1].toInt()
        val day = startDate.split("/")[2].toInt()

        // The picker yields a Persian date; the API expects a Gregorian one
        val date = PersianDate().toGregorian(year, month, day)

        view.progressBarManager(true)
        model.addService(
                tracerId,
                groupId, serviceTitle, "${date[0]}-${date[1]}-${date[2]}", duration.toInt()
        )

    }

    override fun onAddServiceDone(serviceResponse: ServiceResponse?) {
        view.progressBarManager(false)
        // A null response leaves the form open with no message once the progress bar is hidden.
        if (serviceResponse != null) {
            model.finishActivityWithResult(serviceResponse.data)
        }
    }

    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?) {
        view.progressBarManager(false)
        // -1 is handled as a failure with no server reply and shows the generic internet error;
        // other codes take their message from RetrofitErrorHandler.
        if (errorCode != -1)
            view.showMessage(RetrofitErrorHandler(errorCode, errorBody).message, TopAlert.AlertType.Error)
        else
            view.showMessage(R.string.internet_err, TopAlert.AlertType.Error)
    }

    fun onDestroy() {

    }
}
