/*
 * Carries out the side effects of the tracer list screen: API calls, the camera permission check
 * and request, and launching the other tracer screens or a USSD intent. Each API call wraps a
 * ResponseInterface whose callbacks report to the presenter's OnDataFromServerListener methods.
 * Screens started for a result use request codes and extra keys that
 * TracersActivity.onActivityResult reads back. setPresenter must be called before any API response
 * arrives.
 */
package ir.talrolor.gotracker.Activity.Tracers

import android.Manifest
import android.app.Activity
import android.content.Intent
import androidx.core.app.ActivityCompat
import ir.talrolor.gotracker.Activity.Tracers.AddTracer.AddTracerActivity
import ir.talrolor.gotracker.Activity.Tracers.BarcodeScanner.BarcodeScannerActivity
import ir.talrolor.gotracker.Activity.Tracers.EditTracer.EditTracerActivity
import ir.talrolor.gotracker.Activity.Tracers.RemoteControl.RemoteControlActivity
import ir.talrolor.gotracker.Activity.Tracers.Setting.TracerSettingsActivity
import ir.talrolor.gotracker.DataModel.GetStarterCodeModel
import ir.talrolor.gotracker.DataModel.GetStarterCodeResponse
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import ir.talrolor.gotracker.Unit.PermissionService
import ir.talrolor.gotracker.Unit.StringServices
import okhttp3.ResponseBody

class TracersModel(private val activity: Activity) {

    /**
     * Set once by TracersPresenter.onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: TracersPresenter

    // Set presenter
    fun setPresenter(presenter: TracersPresenter) {
        this.presenter = presenter
    }

    fun deleteTracer(viewPosition: Int, tracerId: Int) {
        // The listener captures viewPosition, so the presenter removes the same row only after the
        // server confirms the delete.
        val responseListener = object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                presenter.onDeleteTracerDone(viewPosition)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
            }
        }

        ApiClients.deleteTracer(tracerId, responseListener)
    }

    fun getStarterCode(imei: String) {
        val responseListener = object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                // A safe cast, so a payload of another type reaches the presenter as null, and the
                // add screen then opens without a starter code.
                val getStarterCodeResponse = data as? GetStarterCodeResponse
                presenter.onStarterCode(getStarterCodeResponse?.data)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
            }
        }

        ApiClients.getStarterCode(imei, responseListener)
    }

    fun checkCameraPermission() = PermissionService(activity).checkPermission(Manifest.permission.CAMERA)

    fun requestCameraPermissions() {
        // The request code 1905 is matched in TracersActivity.onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity,
                arrayOf(Manifest.permission.CAMERA),
                1905)
    }

    fun finishActivity() {
        activity.finish()
    }

    fun startBarcodeScannerActivity() {
        val intent = Intent(activity, BarcodeScannerActivity::class.java)
        // The result is read back as a GetStarterCodeModel under the "BARCODE" extra.
        activity.startActivityForResult(intent, 1907)
    }

    /**
     * The default null means manual entry; the extra is put even when null.
     */
    fun startAddTracerActivity(starterCode: GetStarterCodeModel? = null) {
        val intent = Intent(activity, AddTracerActivity::class.java)
        intent.putExtra("starterCode", starterCode)
        // The result is expected to carry the new TracerModel under "tracer".
        activity.startActivityForResult(intent, 1905)
    }

    fun startEditTracerActivity(viewPosition: Int, tracer: TracerModel) {
        val intent = Intent(activity, EditTracerActivity::class.java)
        intent.putExtra("tracer", tracer)
        // The position goes out and is expected back under "viewPosition", so the edited row can
        // be replaced in place.
        intent.putExtra("viewPosition", viewPosition)
        activity.startActivityForResult(intent, 1906)
    }

    fun startTracerSettingActivity(tracer: TracerModel) {
        val intent = Intent(activity, TracerSettingsActivity::class.java)
        intent.putExtra("tracer", tracer)
        // Started without a result code, so nothing returns to this screen.
        activity.startActivity(intent)
    }

    fun startTracerRemoteControl(tracer: TracerModel) {
        val intent = Intent(activity, RemoteControlActivity::class.java)
        intent.putExtra("tracer", tracer)
        activity.startActivity(intent)
    }

    fun startChargeTracerSimCardIntent(simNumber: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        // The code is built from the SIM number, e.g. "1234" gives "*733*2*1234#", then opened
        // through an ACTION_VIEW intent.
        val ussdCode = "*733*2*$simNumber#"
        intent.data = StringServices.ussdToCallableUri(ussdCode)
        activity.startActivity(intent)
    }

    interface OnDataFromServerListener {
        fun onDeleteTracerDone(viewPosition: Int)
        fun onStarterCode(starterCode: GetStarterCodeModel?)
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?)
    }
}
