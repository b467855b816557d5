package ir.talrolor.gotracker.Activity.Tracers.Setting

import android.app.Dialog
import android.view.View

/**
 * Cancels the dialog, which runs its cancel listener before it closes.
 */
internal class TracerSettingsCancelListener2 (private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.cancel()
    }
}
