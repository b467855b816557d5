// Stand-in for the Kotlin Android Extensions' synthetic view properties of layout activity_tracer_settings (only the ones the app uses).
package kotlinx.android.synthetic.main.activity_tracer_settings.view

import android.view.View
import android.widget.LinearLayout
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R

val View.toolbar: LinearLayout get() = findViewById(R.id.toolbar)
val View.textView_alarmSetting: VazirTextView get() = findViewById(R.id.textView_alarmSetting)
val View.textView_tracerSetting: VazirTextView get() = findViewById(R.id.textView_tracerSetting)
val View.linearLayout_tracerSettingsRoot: LinearLayout get() = findViewById(R.id.linearLayout_tracerSettingsRoot)
