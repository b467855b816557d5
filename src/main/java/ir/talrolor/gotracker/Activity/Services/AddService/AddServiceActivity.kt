/*
 * Hosts the add-service screen: reads the tracer and service-group lists from the intent, builds
 * the view and model, and links them through a presenter whose onCreate runs before any user
 * input.
 */
package ir.talrolor.gotracker.Activity.Services.AddService

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ir.talrolor.gotracker.DataModel.ServiceGroupsModel
import ir.talrolor.gotracker.DataModel.TracerModel

class AddServiceActivity : AppCompatActivity() {
    lateinit var view: AddServiceView
    lateinit var model: AddServiceModel
    lateinit var presenter: AddServicePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val tracers = intent.getSerializableExtra("tracers") as ArrayList<TracerModel>
        // Only service groups are optional here; a missing extra gives null, which the view treats
        // as nothing to choose.
        val servicesGroups = intent.getSerializableExtra("servicesGroups") as? ArrayList<ServiceGroupsModel>

        view = AddServiceView(this, tracers, servicesGroups)
        model = AddServiceModel(this)

        setContentView(view)

        presenter = AddServicePresenter(view, model)
        presenter.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }
}
