/*
 * Connects view, model and activity: user actions from TracersView become dialogs or model calls,
 * and server, activity and permission results become view updates. Each network call turns the
 * progress bar on first, and both the success and the error callback turn it off. The handler
 * holds only the delayed permission re-request, which onDestroy clears so it cannot fire after the
 * activity is gone.
 */
package ir.talrolor.gotracker.Activity.Tracers

import android.content.pm.PackageManager
import android.os.Handler
import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.DataModel.GetStarterCodeModel
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import okhttp3.ResponseBody

class TracersPresenter(
        private val view: TracersView,
        private val model: TracersModel
) : TracersView.OnViewActionListener, TracersModel.OnDataFromServerListener, TracersActivity.OnActivityResult, TracersActivity.PermissionResultListener {

    /**
     * Created on the main thread, so posted tasks run on the UI looper.
     */
    private val handler = Handler()

    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)
    }

    fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
    }

    override fun onTracerCharge(simNumber: String) {
        model.startChargeTracerSimCardIntent(simNumber)
    }

    override fun onTracerSettings(tracer: TracerModel) {
        model.startTracerSettingActivity(tracer)
    }

    override fun onRemoteControl(tracer: TracerModel) {
        model.startTracerRemoteControl(tracer)
    }

    override fun onAddTracer() {
        view.showAddTracerModeDialog()
    }

    override fun onEditTracer(viewPosition: Int, tracer: TracerModel) {
        model.startEditTracerActivity(viewPosition, tracer)
    }

    override fun onDeleteTracerCommit(viewPosition: Int, tracer: TracerModel) {
        view.progressBarManager(true)
        model.deleteTracer(viewPosition, tracer.id)
    }

    override fun onAddTracerBarcode() {
        // With permission, the scanner starts at once; otherwise the result arrives through
        // onCameraPermissionChanged, which starts the scanner if access was granted.
        if (model.checkCameraPermission()) {
            model.startBarcodeScannerActivity()
        } else {
            model.requestCameraPermissions()
        }
    }

    override fun onAddTracerIMEI() {
        view.showAddTracerIMEIDialog()
    }

    override fun onAddTracerIMEICommit(imei: String) {
        view.progressBarManager(true)
        model.getStarterCode(imei)
    }

    override fun onAddTracerManual() {
        model.startAddTracerActivity()
    }

    override fun onDeleteTracerDone(viewPosition: Int) {
        view.progressBarManager(false)
        view.deleteSingleRowOfAdapter(viewPosition)
    }

    override fun onStarterCode(starterCode: GetStarterCodeModel?) {
        view.progressBarManager(false)
        model.startAddTracerActivity(starterCode)
    }

    override fun onBarcodeResult(starterCode: GetStarterCodeModel?) {
        model.startAddTracerActivity(starterCode)
    }

    override fun onAddTracerResult(tracer: TracerModel?) {
        tracer?.let {
            view.addSingleRowOfAdapter(it)
        }
    }

    override fun onEditTracerResult(viewPosition: Int?, tracer: TracerModel?) {
        // -1 is the default the activity uses for a missing position, so such results leave the
        // list unchanged.
        if (tracer != null && viewPosition != null && viewPosition != -1) {
            view.updateSingleRowOfAdapter(tracer, viewPosition)
        }
    }

    override fun onCameraPermissionChanged(grantResults: IntArray) {
        // Empty grantResults means the request was interrupted; both that case and a denial show
        // the warning.
        if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            view.showMessage(R.string.camera_permission, TopAlert.AlertType.Warning)
        }

        // The current permission state is checked again here, without relying only on
        // grantResults.
        if (model.checkCameraPermission()) {
            model.startBarcodeScannerActivity()
        } else if (grantResults.isEmpty()) {
            // Only an interrupted request is asked again, after 3500 ms so the warning shows
            // first. A denial is final until the user taps the barcode option again.
            handler.postDelayed({ model.requestCameraPermissions() }, 3500)
        }
    }

    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?) {
        view.progressBarManager(false)

        // -1 stands for a request that got no HTTP response and shows the internet error; any
        // other code is turned into a message by RetrofitErrorHandler.
        if (errorCode != -1) {
            val errorHandler = RetrofitErrorHandler(errorCode, errorBody)
            view.showToastMessage(errorHandler.message)
        } else {
            view.showToastMessage(R.string.internet_err)
        }
    }
}
