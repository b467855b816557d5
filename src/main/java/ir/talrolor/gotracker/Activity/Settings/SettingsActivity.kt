/*
 * Hosts the settings screen by building a SettingsView and a SettingsModel, showing the view, then
 * wiring both into a SettingsPresenter; create, resume and destroy events are forwarded to the
 * presenter.
 */
package ir.talrolor.gotracker.Activity.Settings

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

class SettingsActivity : AppCompatActivity() {

    lateinit var view: SettingsView
    lateinit var model: SettingsModel
    lateinit var presenter: SettingsPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        view = SettingsView(this)
        model = SettingsModel(this)
        setContentView(view)

        presenter = SettingsPresenter(view, model)
        presenter.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    /**
     * Back does not call super; the model starts MainActivity and finishes this screen instead.
     */
    override fun onBackPressed() {
        model.startMainActivity()
    }
}
