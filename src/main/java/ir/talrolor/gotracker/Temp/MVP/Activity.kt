/*
 * Runs one screen: it builds the View and Model, shows the View, then builds a Presenter over both
 * and passes create and destroy events on to it.
 */
package ir.talrolor.gotracker.Temp.MVP

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class Activity : AppCompatActivity() {

    lateinit var presenter: Presenter
    lateinit var view: View
    lateinit var model: Model


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        view = View(this)
        model = Model(this)
        setContentView(view)
        presenter = Presenter(view, model)
        // Must come after the Presenter is built, because it gives the View and Model their
        // presenter.
        presenter.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

}
