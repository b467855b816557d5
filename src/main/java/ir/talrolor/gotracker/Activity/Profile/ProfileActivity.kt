/*
 * Builds the profile screen: a ProfileView as content and a ProfileModel, both handed to a
 * ProfilePresenter whose onCreate registers itself with each.
 */
package ir.talrolor.gotracker.Activity.Profile

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class ProfileActivity : AppCompatActivity() {
    lateinit var view: ProfileView
    lateinit var model: ProfileModel
    lateinit var presenter: ProfilePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        view = ProfileView(this)
        model = ProfileModel(this)
        setContentView(view)
        presenter = ProfilePresenter(view, model)
        presenter.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    /**
     * Back, including the toolbar arrow, opens the main screen and finishes this one instead of
     * just popping the stack.
     */
    override fun onBackPressed() {
        model.startMainActivity()
    }
}
