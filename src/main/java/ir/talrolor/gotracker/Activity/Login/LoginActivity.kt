/*
 * Builds the login screen from a view, a model and a presenter and shows the view;
 * presenter.onCreate then connects the presenter to both, and onDestroy is forwarded to it.
 */
package ir.talrolor.gotracker.Activity.Login

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

class LoginActivity : AppCompatActivity() {
    lateinit var view: LoginView
    lateinit var model: LoginModel
    lateinit var presenter: LoginPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        view = LoginView(this)
        model = LoginModel(this)
        setContentView(view)
        presenter = LoginPresenter(view, model)
        presenter.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }
}
