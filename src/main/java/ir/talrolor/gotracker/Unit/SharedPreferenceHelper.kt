/*
 * Wraps the app's default SharedPreferences in one process-wide object with typed getters and a
 * single setter that dispatches on the value's runtime type.
 */
package ir.talrolor.gotracker.Unit

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

object SharedPreferenceHelper {

    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var sharedPreferencesEditor: SharedPreferences.Editor

    /**
     * Must run before any other method here; until it does, both lateinit fields throw on access.
     * One editor is created and reused for every later write.
     */
    fun initSharedPreferences(context: Context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        sharedPreferencesEditor = sharedPreferences.edit()
    }

    fun setValue(key: String, value: Any?) {
        // Null matches the String? branch and is passed to putString. Types outside these five,
        // such as Double, throw UnsupportedOperationException.
        when (value) {
            is String? -> sharedPreferencesEditor.putString(key, value)
            is Int -> sharedPreferencesEditor.putInt(key, value)
            is Boolean -> sharedPreferencesEditor.putBoolean(key, value)
            is Float -> sharedPreferencesEditor.putFloat(key, value)
            is Long -> sharedPreferencesEditor.putLong(key, value)
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
        // apply writes to disk in the background, and every setValue call applies its own single
        // change.
        sharedPreferencesEditor.apply()
    }

    fun getString(key: String, defValue: String = ""): String {
        // The elvis covers a null stored string, so callers always get a non-null result.
        return sharedPreferences.getString(key, defValue) ?: defValue
    }

    /**
     * A missing key returns -1 unless the caller passes another default, so a stored -1 cannot be
     * told apart from no value.
     */
    fun getInt(key: String, defValue: Int = -1): Int {
        return sharedPreferences.getInt(key, defValue)
    }

    fun getBoolean(key: String, defValue: Boolean = false): Boolean {
        return sharedPreferences.getBoolean(key, defValue)
    }

    fun getFloat(key: String, defValue: Float = -1f): Float {
        return sharedPreferences.getFloat(key, defValue)
    }

    fun getLong(key: String, defValue: Long = -1L): Long {
        return sharedPreferences.getLong(key, defValue)
    }

    fun clearSharedPreferences() {
        // Removes every key in the default preferences file, including keys written outside this
        // helper.
        sharedPreferencesEditor.clear().apply()
    }

}
