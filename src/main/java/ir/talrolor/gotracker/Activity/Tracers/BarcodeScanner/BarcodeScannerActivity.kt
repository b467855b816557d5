/*
 * Scans barcodes with the camera and looks up a starter code for any 15-digit numeric code. The
 * scanner view is built in code and serves as both the content view and the anchor for top alerts.
 * Each scan goes through handleResult, which uses the lookingUp flag so that only one request runs
 * at a time. On success the reply goes back to the caller as the BARCODE extra and the activity
 * finishes. On failure the flag is cleared and an error alert is shown.
 */
package ir.talrolor.gotracker.Activity.Tracers.BarcodeScanner

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.google.zxing.Result
import ir.talrolor.gotracker.CustomView.LoadingBar
import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.DataModel.GetStarterCodeResponse
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import me.dm7.barcodescanner.zxing.ZXingScannerView
import okhttp3.ResponseBody

class BarcodeScannerActivity : Activity(), ZXingScannerView.ResultHandler {
    private var mScannerView: ZXingScannerView? = null
    private lateinit var loadingBar: LoadingBar
    private lateinit var topAlert: TopAlert
    /**
     * True from the start of a lookup until it fails. It is never reset on success because the
     * activity finishes then.
     */
    private var lookingUp = false

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        mScannerView = ZXingScannerView(this) // Programmatically initialize the scanner view
        setContentView(mScannerView)
        loadingBar = LoadingBar(this)
        topAlert = TopAlert(this, mScannerView!!)
    }

    public override fun onResume() {
        super.onResume()
        mScannerView!!.setResultHandler(this) // Register ourselves as a handler for scan results.
        // The camera runs only between resume and pause, and the result handler is registered
        // again on every resume.
        mScannerView!!.startCamera() // Start camera on resume
    }

    public override fun onPause() {
        super.onPause()
        mScannerView!!.stopCamera() // Stop camera on pause
    }

    override fun handleResult(rawResult: Result) {
        // Preview is resumed before validation so scanning continues after an invalid code. While
        // a request is in flight, further scans are passed over.
        mScannerView!!.resumeCameraPreview(this) // Keep scanning after a result

        // A valid barcode is a 15-digit IMEI
        if (rawResult.text.length == 15) {
            // Length and numeric parsing are checked separately. "356938035643809" passes both,
            // while a 15-character string containing a letter fails the parse and only shows a
            // toast.
            if (rawResult.text.toBigIntegerOrNull() != null) {
                if (lookingUp) return
                lookingUp = true
                progressBarManager(true)
                getStarterCode(rawResult.text)
            } else Toast.makeText(
                applicationContext, getString(R.string.invalid_barcode), Toast.LENGTH_SHORT
            ).show()
        } else Toast.makeText(applicationContext, getString(R.string.invalid_barcode), Toast.LENGTH_SHORT)
            .show()
    }

    private fun getStarterCode(imei: String) {
        val responseListener = object : ResponseInterface {
            override fun onSuccess(result: Any?) {
                progressBarManager(false)
                val data = result as? GetStarterCodeResponse

                val returnIntent = Intent()
                // If the reply is not a GetStarterCodeResponse, data is null, so BARCODE holds
                // null while the result is still RESULT_OK.
                returnIntent.putExtra("BARCODE", data?.data)
                setResult(RESULT_OK, returnIntent)
                finish()
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                // Cleared first so that a later scan can start a new lookup after this failure.
                lookingUp = false
                progressBarManager(false)
                // An error code of -1 shows the internet error string. Any other code gets its
                // message from RetrofitErrorHandler using the response body.
                if (errorCode == -1) showMessage(
                    R.string.internet_err,
                    TopAlert.AlertType.Error
                )
                else {
                    val handler = RetrofitErrorHandler(errorCode, errorBody)
                    showMessage(
                        handler.message, TopAlert.AlertType.Error
                    )
                }
            }
        }
        ApiClients.getStarterCode(imei, responseListener)
    }

    fun progressBarManager(show: Boolean) {
        if (show) loadingBar.start()
        else loadingBar.stop()
    }

    fun showMessage(message: String, alertType: TopAlert.AlertType) {
        topAlert.show(alertType, message)
    }

    /**
     * Resolves a string resource id before showing it, unlike the overload above, which takes
     * ready text.
     */
    fun showMessage(messageID: Int, alertType: TopAlert.AlertType) {
        val message = getString(messageID)
        topAlert.show(alertType, message)
    }
}
