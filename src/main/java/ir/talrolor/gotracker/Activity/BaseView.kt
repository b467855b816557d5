/*
 * Base layout for screens, giving subclasses a shared loading bar, a top alert and toast helpers.
 * Each message helper accepts either text or a string resource ID, and an ID is resolved through
 * the owning activity.
 */
package ir.talrolor.gotracker.Activity

import android.app.Activity
import android.widget.LinearLayout
import android.widget.Toast
import ir.talrolor.gotracker.CustomView.LoadingBar
import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.CustomView.TopAlert.AlertType
import ir.talrolor.gotracker.CustomView.TopAlert.Type

abstract class BaseView(private val activity: Activity) : LinearLayout(activity) {

    private val loadingBar = LoadingBar(activity)
    private val topAlert = TopAlert(activity)
    /**
     * Set only by progressBarManager: true between a start and the next stop, and read through
     * isLoading().
     */
    private var isLoading = false


    fun progressBarManager(show: Boolean) {
        if (show) {
            isLoading = true
            loadingBar.start()
        } else {
            isLoading = false
            loadingBar.stop()
        }
    }

    fun isLoading() = isLoading

    /**
     * Arguments reach TopAlert.show in alertType, message, type order, which differs from this
     * method's parameter order.
     */
    fun showMessage(message: String, alertType: AlertType, type: Type = Type.SHORT) {
        topAlert.show(alertType, message, type)
    }

    fun showMessage(messageID: Int, alertType: AlertType, type: Type = Type.SHORT) {
        val message = activity.getString(messageID)
        topAlert.show(alertType, message, type)
    }

    fun showToastMessage(message: String, duration: Int = Toast.LENGTH_SHORT) {
        // The toast is built on the application context, not on the activity itself.
        val context = activity.applicationContext
        Toast.makeText(context, message, duration).show()
    }

    fun showToastMessage(messageID: Int, duration: Int = Toast.LENGTH_SHORT) {
        val context = activity.applicationContext
        val message = activity.getString(messageID)
        Toast.makeText(context, message, duration).show()
    }
}
