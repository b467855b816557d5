/*
 * Builds the main screen, which uses a view, model and presenter. It keeps the display on while
 * shown and passes the create and destroy callbacks to the presenter. Back presses that the view
 * does not handle need a second press within two seconds to leave.
 */
package ir.talrolor.gotracker.Activity.Main

import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {

    lateinit var view: MainView
    lateinit var model: MainModel
    lateinit var presenter: MainPresenter
    private var back_pressed: Long = 0
    private val TIME_DELAY = 2000


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        view = MainView(this)
        model = MainModel(this)
        setContentView(view)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        presenter = MainPresenter(view, model)
        presenter.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    override fun onBackPressed() {
        // The view gets the first chance to handle the press. A true result stops the exit logic.
        if (!view.onBackPressed()) {
            if (back_pressed + TIME_DELAY > System.currentTimeMillis()) {
                super.onBackPressed()
            } else {
                Toast.makeText(baseContext, "برای خروج بار دیگر دکمه بازگشت را لمس کنید.", Toast.LENGTH_SHORT).show()
            }
            // The time is saved on every unhandled press. Presses at 0 ms and 1500 ms exit, but a
            // press at 2500 ms only shows the toast again.
            back_pressed = System.currentTimeMillis()
        }
    }

}
