package ir.talrolor.gotracker.Activity.Tracers.Setting

import android.app.Dialog
import android.view.View

/**
 * Closes its dialog with cancel(), which also runs any cancel listener.
 */
internal class SwitchRowCancelListener2(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(p0: View?) {
        dialog.cancel()
    }
}
