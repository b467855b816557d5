/*
 * Hosts the splash screen full-screen without a title bar. It builds a SplashView and a
 * SplashModel, shows the view, hands both to a SplashPresenter and then calls the presenter's
 * onCreate; destroy is forwarded to the presenter.
 */
package ir.talrolor.gotracker.Activity.Splash

import android.os.Bundle
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

class SplashActivity : AppCompatActivity() {

    lateinit var view: SplashView
    lateinit var model: SplashModel
    lateinit var presenter: SplashPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        view = SplashView(this)
        model = SplashModel(this)
        setContentView(view)

        presenter = SplashPresenter(view, model)
        presenter.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }
}
