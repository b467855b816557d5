/*
 * Reads the service to edit and its list position from the launch intent, then builds the view,
 * model and presenter and connects them through presenter.onCreate.
 */
package ir.talrolor.gotracker.Activity.Services.EditService

import androidx.appcompat.app.AppCompatActivity
import android.os.Bundle

import ir.talrolor.gotracker.DataModel.ServiceModel

class EditServiceActivity : AppCompatActivity() {

    lateinit var view: EditServiceView
    lateinit var model: EditServiceModel
    lateinit var presenter: EditServicePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val service = intent.getSerializableExtra("service") as? ServiceModel
        // The position defaults to -1 when the caller sends none, and it goes unchanged into the
        // result intent.
        val viewPosition = intent.getIntExtra("viewPosition", -1)

        view = EditServiceView(this, service, viewPosition)
        model = EditServiceModel(this)

        setContentView(view)
        presenter = EditServicePresenter(view, model)
        presenter.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

}
