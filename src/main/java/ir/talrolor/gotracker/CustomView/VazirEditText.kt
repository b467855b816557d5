/*
 * An EditText that takes the vazir.ttf typeface from FontCache in init, and keeps the platform
 * font when FontCache returns null.
 */
package ir.talrolor.gotracker.CustomView

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import ir.talrolor.gotracker.Unit.FontCache

class VazirEditText(context: Context, attrs: AttributeSet?) : EditText(context, attrs) {
    init {
        FontCache.getTypeface("fonts/vazir.ttf", context)?.let { typeface = it }
    }
}
