// Stand-in for the Kotlin Android Extensions' synthetic view properties of layout activity_notifications (only the ones the app uses).
package kotlinx.android.synthetic.main.activity_notifications.view

import android.view.View
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R

val View.toolbar: View get() = findViewById(R.id.toolbar)
val View.linearLayout_tryAgain: LinearLayout get() = findViewById(R.id.linearLayout_tryAgain)
val View.linearLayout_tryAgainRoot: LinearLayout get() = findViewById(R.id.linearLayout_tryAgainRoot)
val View.linearLayout_notificationsRoot: LinearLayout get() = findViewById(R.id.linearLayout_notificationsRoot)
val View.cardView: LinearLayout get() = findViewById(R.id.cardView)
val View.textView_fromDate: VazirTextView get() = findViewById(R.id.textView_fromDate)
val View.textView_toDate: VazirTextView get() = findViewById(R.id.textView_toDate)
val View.textView_submit_filter: VazirTextView get() = findViewById(R.id.textView_submit_filter)
val View.textView_clear_filter: VazirTextView get() = findViewById(R.id.textView_clear_filter)
val View.spinner_notificationType: Spinner get() = findViewById(R.id.spinner_notificationType)
val View.spinner_tracers: Spinner get() = findViewById(R.id.spinner_tracers)
val View.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
val View.nestedScrollView: NestedScrollView get() = findViewById(R.id.nestedScrollView)
