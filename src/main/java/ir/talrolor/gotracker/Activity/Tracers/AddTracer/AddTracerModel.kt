/*
 * Handles the network and activity-ending side of adding a tracer. addTracer sends the form fields
 * through ApiClients and routes the success or error callback back to the presenter. The finish
 * methods close the activity, one of them returning the created tracer to the caller. setPresenter
 * must be called before any callback fires, since the presenter field is lateinit.
 */
package ir.talrolor.gotracker.Activity.Tracers.AddTracer

import android.app.Activity
import android.content.Intent
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.DataModel.TracerResponse
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import okhttp3.ResponseBody

class AddTracerModel(private val activity : Activity) {

    private lateinit var presenter: AddTracerPresenter

    // call after initialize model to communicate between two of them
    fun setPresenter(presenter: AddTracerPresenter) {
        this.presenter = presenter
    }

    fun addTracer(
        serialCode: String, starterCode: String, title: String, driverName: String, simNumber: String, usageId: Int, fuelUsage: String
    )
    {
        // All seven values go to ApiClients unchanged.
        ApiClients.addTracer(serialCode, starterCode, title, driverName, simNumber, usageId, fuelUsage, object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                // The data is cast with as?, so a payload that is not a TracerResponse reaches the
                // presenter as null.
                presenter.onAddTracerDone(data as? TracerResponse)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
            }

        })
    }

    fun finishActivity() {
        activity.finish()
    }

    fun finishActivityWithResult(data : TracerModel) {
        val returnIntent = Intent()
        // The "tracer" extra with RESULT_OK lets the activity that started this one for a result
        // read the new tracer. Finishing right after setResult hands that result back.
        returnIntent.putExtra("tracer", data)
        activity.setResult(Activity.RESULT_OK, returnIntent)
        activity.finish()
    }

    /**
     * The presenter implements this contract for API outcomes.
     */
    interface OnDataFromServerListener  {
        fun onAddTracerDone(tracerResponse: TracerResponse?)
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?)
    }

}
