/*
 * A CheckBox that applies the vazir.ttf typeface from FontCache when built, and keeps the default
 * font if FontCache returns null.
 */
package ir.talrolor.gotracker.CustomView

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox
import ir.talrolor.gotracker.Unit.FontCache

class VazirCheckBox(context: Context, attrs: AttributeSet?) : CheckBox(context, attrs) {
    init {
        FontCache.getTypeface("fonts/vazir.ttf", context)?.let { typeface = it }
    }
}
