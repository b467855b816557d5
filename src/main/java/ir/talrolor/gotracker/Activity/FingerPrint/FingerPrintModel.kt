/*
 * Performs navigation for the unlock screen on the presenter's behalf, either replacing this
 * activity with the main screen or just closing it.
 */
package ir.talrolor.gotracker.Activity.FingerPrint

import android.app.Activity
import android.content.Intent
import ir.talrolor.gotracker.Activity.Main.MainActivity

class FingerPrintModel(private val activity: Activity) {

    private var presenter: FingerPrintPresenter? = null

    fun setPresenter(presenter: FingerPrintPresenter) {
        this.presenter = presenter
    }

    fun startMainActivity() {
        val intent = Intent(activity, MainActivity::class.java)
        activity.startActivity(intent)
        // Finishing removes the unlock screen from the back stack, so pressing back from the main
        // screen does not return here.
        activity.finish()
    }

    fun finishActivity() {
        activity.finish()
    }
}
