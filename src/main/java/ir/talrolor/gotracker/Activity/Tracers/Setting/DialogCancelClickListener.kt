/*
 * Cancels the given dialog whenever the view it is attached to is clicked.
 */
package ir.talrolor.gotracker.Activity.Tracers.Setting

import android.app.Dialog
import android.view.View

internal class DialogCancelClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.cancel()
    }
}
