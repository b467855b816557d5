/*
 * Sends tracer edits to the server through ApiClients.editTracer and passes the outcome to the
 * presenter, carrying the list position through unchanged. It also ends the hosting activity,
 * either plainly or with the edited tracer as its result.
 */
package ir.talrolor.gotracker.Activity.Tracers.EditTracer

import android.app.Activity
import android.content.Intent
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.DataModel.TracerResponse
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import okhttp3.ResponseBody

class EditTracerModel(private val activity: Activity) {
    /**
     * Set by setPresenter from the presenter's onCreate. A server callback arriving before that
     * would throw, because the field is lateinit.
     */
    private lateinit var presenter: EditTracerPresenter

    fun setPresenter(presenter: EditTracerPresenter) {
        this.presenter = presenter
    }

    fun editTracer(viewPosition: Int, tracerId: String, title: String, driverName: String, simNumber: String, usageId: Int, fuelUsage: String) {
        val responseInterface = object : ResponseInterface {
            override fun onSuccess(result: Any?) {
                // A result of any other type becomes null here and is still reported to the
                // presenter as a success.
                val response = result as? TracerResponse
                presenter.onEditTracerDone(viewPosition, response)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
            }
        }
        ApiClients.editTracer(tracerId, title, driverName, simNumber, usageId, fuelUsage, responseInterface)
    }

    fun finishActivity() {
        activity.finish()
    }

    fun finishActivityWithResult(viewPosition: Int, data: TracerModel) {
        val returnIntent = Intent()
        // Uses the same "tracer" and "viewPosition" keys that the edit screen reads, so the caller
        // can replace the item at that position.
        returnIntent.putExtra("tracer", data)
        returnIntent.putExtra("viewPosition", viewPosition)
        activity.setResult(Activity.RESULT_OK, returnIntent)
        activity.finish()
    }

    interface OnDataFromServerListener {
        fun onEditTracerDone(viewPosition: Int, tracerResponse: TracerResponse?)
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?)
    }
}
