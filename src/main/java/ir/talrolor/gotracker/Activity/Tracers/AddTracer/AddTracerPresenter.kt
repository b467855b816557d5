/*
 * Validates the form values the view passes in, starts the add request through the model, and
 * turns the model's callback into either a returned result or an alert. onCreate registers this
 * presenter with both view and model and must run before any user action. The progress bar is
 * shown only when a valid request starts, and it is hidden on both success and error.
 */
package ir.talrolor.gotracker.Activity.Tracers.AddTracer

import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.DataModel.TracerResponse
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import ir.talrolor.gotracker.Unit.StringServices
import okhttp3.ResponseBody

class AddTracerPresenter(private val view : AddTracerView, private val model : AddTracerModel)
    : AddTracerView.OnViewActionListener, AddTracerModel.OnDataFromServerListener {


    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)
    }

    //#region *** RULE BASED METHODS FOR VALIDATE TRACER DATA
    override fun onCommitAddTracer(serialCode: String, starterCode: String, title: String, driverName: String, simNumber: String, usageId : Int, fuelUsage:String) {

        // check out input data before submit
        when {
            // Rules are checked top to bottom, and only the first one that fails shows a toast.
            // For example, a 5-character serial with an empty fuel field reports only the serial
            // error. The request is sent only when all six checks pass. Lengths count the raw
            // text, so spaces count too, and usageId is not checked.
            serialCode.length < 6 -> view.showToastMessage(R.string.invalid_serialNumber)
            starterCode.length < 6 -> view.showToastMessage(R.string.invalid_starterCode)
            title.length < 3 -> view.showToastMessage(R.string.invalid_tracer_title)
            driverName.length < 3 -> view.showToastMessage(R.string.invalid_driverName)
            !StringServices.isValidPhoneNumber(simNumber) -> view.showToastMessage(R.string.invalid_simNumber)
            fuelUsage.isEmpty() -> view.showToastMessage(R.string.invalid_fuelUsage)
            else -> {
                view.progressBarManager(true)
                model.addTracer(serialCode, starterCode, title, driverName, simNumber, usageId , fuelUsage)
            }
        }
    }
    //#endregion

    override fun onAddTracerDone(tracerResponse: TracerResponse?) {
        view.progressBarManager(false)
        // A null response hides the progress bar but keeps the screen open with no message.
        if (tracerResponse != null) {
            model.finishActivityWithResult(tracerResponse.tracer)
        }
    }

    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?) {
        view.progressBarManager(false)
        // Any code other than -1 is turned into a message by RetrofitErrorHandler from the code
        // and body. The code -1 gets the fixed internet_err string instead.
        if (errorCode != -1)
            view.showMessage(RetrofitErrorHandler(errorCode, errorBody).message, TopAlert.AlertType.Error)
        else
            view.showMessage(R.string.internet_err, TopAlert.AlertType.Error)
    }


    fun onDestroy() {

    }

}
