/*
 * Builds the tracer settings screen from the tracer in the launching intent, joining a view and
 * model through a presenter that is started in onCreate and told of onDestroy.
 */
package ir.talrolor.gotracker.Activity.Tracers.Setting

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import ir.talrolor.gotracker.DataModel.TracerModel

class TracerSettingsActivity : AppCompatActivity() {
    lateinit var view:TracerSettingsView
    lateinit var model:TracerSettingsModel
    lateinit var presenter:TracerSettingsPresenter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the "tracer" extra is missing or of another type.
        val tracer = intent.getSerializableExtra("tracer") as TracerModel
        view = TracerSettingsView(this,tracer.title)
        model = TracerSettingsModel(this,tracer)
        setContentView(view)
        presenter = TracerSettingsPresenter(view,model)
        presenter.onCreate()
    }
    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }
}
