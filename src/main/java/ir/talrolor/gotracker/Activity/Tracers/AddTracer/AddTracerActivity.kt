/*
 * Builds the add-tracer screen from an optional starter-code extra, connects view, model and
 * presenter, and hands lifecycle events to the presenter.
 */
package ir.talrolor.gotracker.Activity.Tracers.AddTracer

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ir.talrolor.gotracker.DataModel.GetStarterCodeModel

class AddTracerActivity : AppCompatActivity() {

    lateinit var view: AddTracerView
    lateinit var model : AddTracerModel
    lateinit var presenter : AddTracerPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra is read with as?, so a missing extra or one of another type gives null, and
        // the view then leaves the serial and starter fields empty and editable.
        val starterCode = intent.getSerializableExtra("starterCode") as? GetStarterCodeModel

        view = AddTracerView(this, starterCode)
        model = AddTracerModel(this)
        setContentView(view)

        // The presenter is created only after both view and model exist, and its onCreate must run
        // before any click or API callback, because it fills their lateinit presenter fields.
        presenter = AddTracerPresenter(view, model)
        presenter.onCreate()

    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

}
