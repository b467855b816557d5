/*
 * Hosts the tracer list screen by building a view, a model and a presenter, then routing Android
 * callbacks to the presenter. The view and model must both exist before the presenter is made, and
 * presenter.onCreate must run before any callback, because it hands the presenter to both.
 * Activity results and permission results arrive here and are unpacked from their extras before
 * going to the presenter.
 */
package ir.talrolor.gotracker.Activity.Tracers

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ir.talrolor.gotracker.DataModel.GetStarterCodeModel
import ir.talrolor.gotracker.DataModel.TracerModel

class TracersActivity : AppCompatActivity() {

    lateinit var view: TracersView
    lateinit var model: TracersModel
    lateinit var presenter: TracersPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The list comes from the launching intent under "tracers"; the cast is unchecked, so a
        // missing extra throws here instead of giving an empty list.
        val tracers = intent.getSerializableExtra("tracers") as ArrayList<TracerModel>
        view = TracersView(this, tracers)
        model = TracersModel(this)
        setContentView(view)

        presenter = TracersPresenter(view, model)
        presenter.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()

        presenter.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results are dropped, and only the request codes that TracersModel
        // starts activities with are handled.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                1907 -> {
                    val barcode = (data?.getSerializableExtra("BARCODE")) as? GetStarterCodeModel
                    presenter.onBarcodeResult(barcode)
                }

                1905 -> {
                    val tracer = (data?.getSerializableExtra("tracer")) as? TracerModel
                    presenter.onAddTracerResult(tracer)
                }

                1906 -> {
                    val tracer = (data?.getSerializableExtra("tracer")) as? TracerModel
                    // The -1 default marks a missing position, and a null intent gives null; the
                    // presenter ignores both.
                    val viewPosition = data?.getIntExtra("viewPosition", -1)
                    presenter.onEditTracerResult(viewPosition, tracer)
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // This 1905 is the permission request code from requestCameraPermissions, kept apart
            // from the activity result code 1905 by the separate callback.
            1905 -> presenter.onCameraPermissionChanged(grantResults)
        }
    }

    interface OnActivityResult {
        fun onBarcodeResult(starterCode: GetStarterCodeModel?)
        fun onAddTracerResult(tracer: TracerModel?)
        fun onEditTracerResult(viewPosition: Int?, tracer: TracerModel?)
    }

    interface PermissionResultListener {
        fun onCameraPermissionChanged(grantResults: IntArray)
    }
}
