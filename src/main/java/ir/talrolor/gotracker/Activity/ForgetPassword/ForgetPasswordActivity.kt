/*
 * Hosts the password recovery screen. It builds the view and model, shows the view, and passes
 * both to a presenter whose onCreate links them back to it; teardown is forwarded after the
 * activity's own.
 */
package ir.talrolor.gotracker.Activity.ForgetPassword

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class ForgetPasswordActivity : AppCompatActivity() {


    lateinit var presenter: ForgetPasswordPresenter
    lateinit var model: ForgetPasswordModel
    lateinit var view: ForgetPasswordView


    override
    fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        view = ForgetPasswordView(this)
        model = ForgetPasswordModel(this)
        setContentView(view)


        presenter = ForgetPasswordPresenter(view, model)
        presenter.onCreate()
    }

    override
    fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

}
