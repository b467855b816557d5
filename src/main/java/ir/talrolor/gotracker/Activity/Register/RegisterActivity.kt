/*
 * Builds the register screen from a view, a model and a presenter. It shows the view, then lets
 * the presenter link itself to both before any click or server reply can reach it.
 */
package ir.talrolor.gotracker.Activity.Register

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

class RegisterActivity : AppCompatActivity()
{
    lateinit var view: RegisterView
    lateinit var model: RegisterModel
    lateinit var presenter: RegisterPresenter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        view = RegisterView(this)
        model = RegisterModel(this)
        setContentView(view)
        presenter = RegisterPresenter(view, model)
        // This must run after the presenter is built and before any interaction, because the view
        // and model only get their presenter here.
        presenter.onCreate()
    }


    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }
}
