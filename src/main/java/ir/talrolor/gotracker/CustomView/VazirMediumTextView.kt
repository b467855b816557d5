/*
 * A TextView that loads vazir.ttf through FontCache during init, and falls back to the default
 * typeface when FontCache returns null.
 */
package ir.talrolor.gotracker.CustomView

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import ir.talrolor.gotracker.Unit.FontCache

class VazirMediumTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    init {
        FontCache.getTypeface("fonts/vazir.ttf", context)?.let { typeface = it }
    }
}
