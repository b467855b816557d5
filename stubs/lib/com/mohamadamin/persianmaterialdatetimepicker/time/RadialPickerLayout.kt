// Stand-in for persianmaterialdatetimepicker's RadialPickerLayout (com.mohamadamin.persianmaterialdatetimepicker.time), a library no registry here serves.
package com.mohamadamin.persianmaterialdatetimepicker.time

import android.content.Context
import android.widget.LinearLayout
import android.widget.NumberPicker

/**
 * The time picking surface: an hour wheel (0-23) and a minute wheel.
 */
class RadialPickerLayout(context: Context) : LinearLayout(context) {

    /**
     * Plain number wheels take the place of the library's clock face with hour and minute dials.
     */
    private val hourPicker = NumberPicker(context)
    private val minutePicker = NumberPicker(context)

    init {
        orientation = HORIZONTAL
        hourPicker.tag = "hour"
        minutePicker.tag = "minute"
        hourPicker.minValue = 0
        hourPicker.maxValue = 23
        minutePicker.minValue = 0
        minutePicker.maxValue = 59
        minutePicker.setFormatter { String.format("%02d", it) }
        addView(hourPicker, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(minutePicker, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    val hours: Int
        get() = hourPicker.value

    val minutes: Int
        get() = minutePicker.value

    fun setTime(hourOfDay: Int, minute: Int) {
        hourPicker.value = Math.max(0, Math.min(23, hourOfDay))
        minutePicker.value = Math.max(0, Math.min(59, minute))
    }
}
