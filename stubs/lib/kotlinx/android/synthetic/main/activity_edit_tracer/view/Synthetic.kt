// Stand-in for the Kotlin Android Extensions' synthetic view properties of layout activity_edit_tracer (only the ones the app uses).
package kotlinx.android.synthetic.main.activity_edit_tracer.view

import android.view.View
import android.widget.Spinner
import ir.talrolor.gotracker.CustomView.VazirEditText
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R

val View.toolbar: View get() = findViewById(R.id.toolbar)
val View.textView_cancel: VazirTextView get() = findViewById(R.id.textView_cancel)
val View.textView_submit: VazirTextView get() = findViewById(R.id.textView_submit)
val View.editText_title: VazirEditText get() = findViewById(R.id.editText_title)
val View.editText_driverName: VazirEditText get() = findViewById(R.id.editText_driverName)
val View.editText_simNumber: VazirEditText get() = findViewById(R.id.editText_simNumber)
val View.editText_fuelUsage: VazirEditText get() = findViewById(R.id.editText_fuelUsage)
val View.spinner_carType: Spinner get() = findViewById(R.id.spinner_carType)
