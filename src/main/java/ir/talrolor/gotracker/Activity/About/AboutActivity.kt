/*
 * Builds the about screen's view and model, shows the view, then wires both to a presenter that
 * receives the activity's create and destroy calls.
 */
package ir.talrolor.gotracker.Activity.About

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class AboutActivity : AppCompatActivity() {
    lateinit var view: AboutView
    lateinit var model: AboutModel
    lateinit var presenter: AboutPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.view = AboutView(this)
        this.model = AboutModel(this)
        setContentView(view)
        // Both view and model must exist before the presenter is built.
        presenter = AboutPresenter(view, model)
        presenter.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }
}
