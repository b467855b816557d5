package ir.talrolor.gotracker.Activity.Tracers.Setting

import android.app.Dialog
import android.view.View

internal class LeftOptionClickListener(private val dialog: Dialog) : View.OnClickListener {
    /**
     * Uses cancel rather than dismiss, so any cancel listener on the dialog also runs.
     */
    override fun onClick(v: View) {
        dialog.cancel()
    }
}
