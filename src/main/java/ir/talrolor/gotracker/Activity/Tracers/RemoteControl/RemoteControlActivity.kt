/*
 * Hosts a RemoteControlView for the tracer in the intent's "tracer" extra, which must be a
 * serialized TracerModel, or the cast throws.
 */
package ir.talrolor.gotracker.Activity.Tracers.RemoteControl

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import ir.talrolor.gotracker.DataModel.TracerModel

class RemoteControlActivity : AppCompatActivity() {

    lateinit var view: RemoteControlView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tracer = intent.getSerializableExtra("tracer") as TracerModel
        view = RemoteControlView(this, tracer)
        setContentView(view)
    }

}
