// Stand-in for persianmaterialdatetimepicker's TimePickerDialog (com.mohamadamin.persianmaterialdatetimepicker.time), a library no registry here serves.
package com.mohamadamin.persianmaterialdatetimepicker.time

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle

/**
 * A time picker with hour and minute wheels and OK / Cancel. OK hands the chosen time to the
 * listener. The hour wheel always runs 0-23; is24HourMode is kept but changes nothing.
 */
class TimePickerDialog : DialogFragment() {

    interface OnTimeSetListener {
        fun onTimeSet(view: RadialPickerLayout, hourOfDay: Int, minute: Int)
    }

    companion object {
        fun newInstance(callback: OnTimeSetListener?, hourOfDay: Int, minute: Int, is24HourMode: Boolean): TimePickerDialog {
            val dialog = TimePickerDialog()
            dialog.callback = callback
            dialog.initialHour = hourOfDay
            dialog.initialMinute = minute
            dialog.is24HourMode = is24HourMode
            return dialog
        }
    }

    private var callback: OnTimeSetListener? = null
    private var initialHour = 0
    private var initialMinute = 0
    private var is24HourMode = true

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layout = RadialPickerLayout(activity)
        layout.setTime(initialHour, initialMinute)
        return AlertDialog.Builder(activity)
            .setView(layout)
            .setPositiveButton("تایید") { _, _ -> callback?.onTimeSet(layout, layout.hours, layout.minutes) }
            .setNegativeButton("انصراف", null)
            .create()
    }
}
