package ir.talrolor.gotracker.Activity.Tracers.Setting

import android.app.Dialog
import android.view.View

/**
 * Cancel, not dismiss, so any cancel listener on the dialog fires.
 */
internal class TracerSettingsCancelListener3 (private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.cancel()
    }
}
