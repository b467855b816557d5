/*
 * Validates the edit form, asks the model to save valid input, and turns the server reply into
 * either a finished activity or an error alert. onCreate registers this presenter with both the
 * view and the model, and it must run before any other call.
 */
package ir.talrolor.gotracker.Activity.Tracers.EditTracer

import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.DataModel.TracerResponse
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import ir.talrolor.gotracker.Unit.StringServices
import okhttp3.ResponseBody

class EditTracerPresenter(private val view: EditTracerView, private val model: EditTracerModel) :
    EditTracerView.OnViewActionListener, EditTracerModel.OnDataFromServerListener {

    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)
    }

    fun onDestroy() {

    }

    override fun onCommitEditTracer(viewPosition: Int, tracerId: String, title: String, driverName: String, simNumber: String, usageId: Int, fuelUsage: String) {
        // The checks run in order and only the first failure is reported. A title of "ab" shows
        // the title error even if every other field is also invalid.
        if (title.length < 3) view.showToastMessage(R.string.invalid_tracer_title)
        else if (driverName.length < 3) view.showToastMessage(R.string.invalid_driverName)
        else if (StringServices.isValidPhoneNumber(simNumber).not()) view.showToastMessage(R.string.invalid_simNumber)
        else if (fuelUsage.isEmpty()) view.showToastMessage(R.string.invalid_fuelUsage)
        else {
            view.progressBarManager(true)
            model.editTracer(viewPosition, tracerId, title, driverName, simNumber, usageId, fuelUsage)
        }
    }

    override fun onEditTracerDone(viewPosition: Int, tracerResponse: TracerResponse?) {
        if (tracerResponse != null) {
            // Only a non-null response closes the screen, returning the edited tracer together
            // with its position.
            model.finishActivityWithResult(viewPosition, tracerResponse.tracer)
        }
    }

    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?) {
        view.progressBarManager(false)
        // An error code of -1 means the connection failed and shows the internet error. Other
        // codes use RetrofitErrorHandler's message built from the body.
        if (errorCode != -1) view.showMessage(
            RetrofitErrorHandler(errorCode, errorBody).message,
            TopAlert.AlertType.Error
        )
        else view.showMessage(R.string.internet_err, TopAlert.AlertType.Error)
    }
}
