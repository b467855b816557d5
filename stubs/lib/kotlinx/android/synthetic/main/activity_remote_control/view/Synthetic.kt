// Stand-in for the Kotlin Android Extensions' synthetic view properties of layout activity_remote_control (only the ones the app uses).
package kotlinx.android.synthetic.main.activity_remote_control.view

import android.view.View
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R

val View.toolbar: View get() = findViewById(R.id.toolbar)
val View.textView_close: VazirTextView get() = findViewById(R.id.textView_close)
val View.textView_open: VazirTextView get() = findViewById(R.id.textView_open)
