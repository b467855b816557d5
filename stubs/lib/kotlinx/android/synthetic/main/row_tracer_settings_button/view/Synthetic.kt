// Stand-in for the Kotlin Android Extensions' synthetic view properties of layout row_tracer_settings_button (only the ones the app uses).
package kotlinx.android.synthetic.main.row_tracer_settings_button.view

import android.view.View
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R

val View.textView_title_rtsb: VazirTextView get() = findViewById(R.id.textView_title_rtsb)
val View.textView_setAndSend_rtsb: VazirTextView get() = findViewById(R.id.textView_setAndSend_rtsb)
