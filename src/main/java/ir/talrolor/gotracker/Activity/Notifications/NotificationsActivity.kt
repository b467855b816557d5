/*
 * Hosts the notifications screen: reads the tracer list passed in the launching intent, builds the
 * view, model and presenter, and forwards create and destroy to the presenter.
 */
package ir.talrolor.gotracker.Activity.Notifications

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import ir.talrolor.gotracker.DataModel.TracerModel

class NotificationsActivity : AppCompatActivity() {
    lateinit var view: NotificationsView
    lateinit var presenter: NotificationsPresenter
    lateinit var model: NotificationsModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tracers = intent.getSerializableExtra("tracers") as ArrayList<TracerModel>

        view =
            NotificationsView(
                this,
                tracers
            )
        model = NotificationsModel(
            this
        )
        setContentView(view)
        presenter =
            NotificationsPresenter(
                view,
                model
            )
        // Must run after the presenter is built, since it gives the presenter to the view and
        // model and starts the first page request.
        presenter.onCreate()

    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }
}
