// Stand-in for the Kotlin Android Extensions' synthetic view properties of layout activity_tracers (only the ones the app uses).
package kotlinx.android.synthetic.main.activity_tracers.view

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import ir.talrolor.gotracker.R

val View.toolbar: View get() = findViewById(R.id.toolbar)
val View.imageView_addTracer: ImageView get() = findViewById(R.id.imageView_addTracer)
val View.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
