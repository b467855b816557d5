/*
 * Click listener that cancels the dialog it was built with, so one instance can close a dialog
 * from any view it is set on.
 */
package ir.talrolor.gotracker.Activity.Main

import android.app.Dialog
import android.view.View

/**
 * cancel() rather than dismiss(), so any registered OnCancelListener also runs.
 */
internal class DialogCancelClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.cancel()
    }
}
