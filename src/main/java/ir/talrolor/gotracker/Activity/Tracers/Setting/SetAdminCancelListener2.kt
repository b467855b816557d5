package ir.talrolor.gotracker.Activity.Tracers.Setting

import android.app.Dialog
import android.view.View

internal class SetAdminCancelListener2(private val dialog: Dialog) : View.OnClickListener {
    /**
     * Cancels rather than dismisses, so the dialog's cancel listener is also triggered.
     */
    override fun onClick(v: View) {
        dialog.cancel()
    }
}
