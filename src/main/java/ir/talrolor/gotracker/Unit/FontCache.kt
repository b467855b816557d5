/*
 * Caches Typefaces loaded from assets, keyed by asset path, so each font file is read only once; a
 * failed load returns null and is not cached, so a later call tries again.
 */
package ir.talrolor.gotracker.Unit

import android.content.Context
import android.graphics.Typeface
import java.util.Hashtable

object FontCache {
    private val fontCache = Hashtable<String, Typeface>()
    fun getTypeface(name: String, context: Context): Typeface? {
        var typeface = fontCache[name]
        if (typeface == null) {
            typeface = try {
                Typeface.createFromAsset(context.assets, name)
            } catch (e: Exception) {
                return null
            }
            fontCache[name] = typeface
        }
        return typeface
    }
}
