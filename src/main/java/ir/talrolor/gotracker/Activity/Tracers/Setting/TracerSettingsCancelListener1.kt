package ir.talrolor.gotracker.Activity.Tracers.Setting

import android.app.Dialog
import android.view.View

/**
 * Uses cancel rather than dismiss, so the dialog's cancel listener runs too.
 */
internal class TracerSettingsCancelListener1 (private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.cancel()
    }
}
