/*
 * Opens the tracer editing screen from the "tracer" and "viewPosition" extras, with position -1
 * when the second is absent. It then wires the view, model and presenter together.
 */
package ir.talrolor.gotracker.Activity.Tracers.EditTracer

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ir.talrolor.gotracker.DataModel.TracerModel

class EditTracerActivity: AppCompatActivity() {
    lateinit var view: EditTracerView
    lateinit var model: EditTracerModel
    lateinit var presenter: EditTracerPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val tracer = intent.getSerializableExtra("tracer") as TracerModel
        val viewPosition = intent.getIntExtra("viewPosition",-1)
        view = EditTracerView(this , tracer, viewPosition)
        model = EditTracerModel(this)

        setContentView(view)
        // The presenter must exist and run onCreate before any user action, because that call
        // hands the presenter to the view and the model.
        presenter = EditTracerPresenter(this.view, this.model)
        presenter.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }
}
