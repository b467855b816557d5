package ir.talrolor.gotracker.Activity.Tracers.Setting

import android.app.Dialog
import android.view.View

internal class DialogCancelListenerTwo(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) {
        // This cancels the dialog, running any cancel listener, and sends nothing.
        dialog.cancel()
    }
}
