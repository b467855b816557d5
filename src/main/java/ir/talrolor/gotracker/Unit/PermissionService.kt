/*
 * Checks whether the activity currently holds a given permission: true only when it is granted,
 * false otherwise.
 */
package ir.talrolor.gotracker.Unit

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat

class PermissionService(private val activity: Activity) {

    fun checkPermission(permission: String): Boolean {
        return ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
    }

}
