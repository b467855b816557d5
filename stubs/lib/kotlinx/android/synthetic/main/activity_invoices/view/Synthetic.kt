// Stand-in for the Kotlin Android Extensions' synthetic view properties of layout activity_invoices (only the ones the app uses).
package kotlinx.android.synthetic.main.activity_invoices.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R

val View.toolbar: View get() = findViewById(R.id.toolbar)
val View.textView_title: VazirTextView get() = findViewById(R.id.textView_title)
val View.textView_right: VazirTextView get() = findViewById(R.id.textView_right)
val View.imageView_back: ImageView get() = findViewById(R.id.imageView_back)
val View.linearLayout_tryAgain: LinearLayout get() = findViewById(R.id.linearLayout_tryAgain)
val View.linearLayout_tryAgainRoot: LinearLayout get() = findViewById(R.id.linearLayout_tryAgainRoot)
val View.linearLayout_invociesRoot: LinearLayout get() = findViewById(R.id.linearLayout_invociesRoot)
val View.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
