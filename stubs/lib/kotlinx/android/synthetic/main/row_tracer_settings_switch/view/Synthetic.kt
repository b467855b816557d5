// Stand-in for the Kotlin Android Extensions' synthetic view properties of layout row_tracer_settings_switch (only the ones the app uses).
package kotlinx.android.synthetic.main.row_tracer_settings_switch.view

import android.view.View
import android.widget.ImageView
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R

val View.textView_title_rtss: VazirTextView get() = findViewById(R.id.textView_title_rtss)
val View.imageView_switch_rtss: ImageView get() = findViewById(R.id.imageView_switch_rtss)
