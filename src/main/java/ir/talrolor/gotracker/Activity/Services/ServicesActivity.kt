/*
 * Builds the services screen from a view, a model and a presenter, using the tracer list passed in
 * the launching intent, and forwards lifecycle events and sub-screen results to the presenter. The
 * model opens the add and edit screens for result through this activity, so their replies return
 * to onActivityResult, which routes them by request code.
 */
package ir.talrolor.gotracker.Activity.Services

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ir.talrolor.gotracker.DataModel.ServiceModel
import ir.talrolor.gotracker.DataModel.TracerModel

class ServicesActivity : AppCompatActivity() {
    lateinit var view: ServicesView
    lateinit var model: ServicesModel
    lateinit var presenter: ServicesPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Requires the launching intent to carry an ArrayList of TracerModel under "tracers". The
        // cast is to a non-null type, so a missing extra fails here.
        val tracers = intent.getSerializableExtra("tracers") as ArrayList<TracerModel>

        this.view = ServicesView(this)
        this.model = ServicesModel(this, tracers)
        setContentView(this.view)
        // The presenter is created after setContentView. Its onCreate registers it with the view
        // and the model before the first services request starts.
        presenter = ServicesPresenter(view, model)
        presenter.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // 1905 and 1906 are the request codes that ServicesModel passes to
            // startActivityForResult for the add and edit screens. Results that are not RESULT_OK
            // are dropped.
            1905 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val service = data?.getSerializableExtra("service") as? ServiceModel
                    presenter.onAddServiceResult(service)
                }
            }
            1906 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val service = data?.getSerializableExtra("service") as? ServiceModel
                    // The position is null when data is null and -1 when the extra is absent. The
                    // presenter ignores both cases.
                    presenter.onEditServiceResult(data?.getIntExtra("viewPosition", -1), service)
                }
            }
        }
    }

    interface OnActivityResult {
        fun onAddServiceResult(service: ServiceModel?)
        fun onEditServiceResult(viewPosition: Int?, service: ServiceModel?)
    }
}
