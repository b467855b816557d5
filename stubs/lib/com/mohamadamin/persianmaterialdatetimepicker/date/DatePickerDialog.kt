// Stand-in for persianmaterialdatetimepicker's DatePickerDialog (com.mohamadamin.persianmaterialdatetimepicker.date), a library no registry here serves.
package com.mohamadamin.persianmaterialdatetimepicker.date

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.NumberPicker
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar

/**
 * A Jalali date picker: year, month and day wheels and OK / Cancel. OK hands the chosen date to
 * the listener with a zero-based month. A minimum date keeps earlier days from being chosen.
 */
class DatePickerDialog : DialogFragment() {

    interface OnDateSetListener {
        fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int)
    }

    companion object {
        val MONTH_NAMES = arrayOf("فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند")

        fun newInstance(callBack: OnDateSetListener?, year: Int, monthOfYear: Int, dayOfMonth: Int): DatePickerDialog {
            val dialog = DatePickerDialog()
            dialog.callBack = callBack
            dialog.selectedYear = year
            dialog.selectedMonth = monthOfYear
            dialog.selectedDay = dayOfMonth
            return dialog
        }
    }

    private var callBack: OnDateSetListener? = null
    private var minDate: PersianCalendar? = null
    private lateinit var yearPicker: NumberPicker
    private lateinit var monthPicker: NumberPicker
    private lateinit var dayPicker: NumberPicker

    private var selectedYear = 0
    private var selectedMonth = 0
    private var selectedDay = 1

    fun setMinDate(calendar: PersianCalendar) {
        minDate = calendar
        clampToMin()
    }

    /** Takes the wheels' date; days before the minimum date are raised to it. */
    private fun setSelectedDate(year: Int, monthOfYear: Int, dayOfMonth: Int) {
        selectedYear = year
        selectedMonth = monthOfYear
        selectedDay = dayOfMonth
        clampToMin()
        if (this::yearPicker.isInitialized) showSelection()
    }

    /**
     * Builds three number wheels in an AlertDialog, where the library shows a Material calendar of
     * month pages.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = activity
        yearPicker = NumberPicker(context)
        monthPicker = NumberPicker(context)
        dayPicker = NumberPicker(context)
        yearPicker.tag = "year"
        monthPicker.tag = "month"
        dayPicker.tag = "day"
        yearPicker.minValue = 1300
        yearPicker.maxValue = 1500
        monthPicker.minValue = 0
        monthPicker.maxValue = 11
        monthPicker.displayedValues = MONTH_NAMES
        dayPicker.minValue = 1
        val listener = NumberPicker.OnValueChangeListener { _, _, _ ->
            setSelectedDate(yearPicker.value, monthPicker.value, dayPicker.value)
        }
        yearPicker.setOnValueChangedListener(listener)
        monthPicker.setOnValueChangedListener(listener)
        dayPicker.setOnValueChangedListener(listener)
        showSelection()

        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.HORIZONTAL
        layout.addView(dayPicker, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        layout.addView(monthPicker, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2f))
        layout.addView(yearPicker, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))

        return AlertDialog.Builder(context)
            .setView(layout)
            .setPositiveButton("تایید") { _, _ -> callBack?.onDateSet(this, selectedYear, selectedMonth, selectedDay) }
            .setNegativeButton("انصراف", null)
            .create()
    }

    private fun showSelection() {
        yearPicker.value = selectedYear
        monthPicker.value = selectedMonth
        dayPicker.maxValue = PersianCalendar.daysInPersianMonth(selectedYear, selectedMonth)
        dayPicker.value = selectedDay
    }

    private fun clampToMin() {
        selectedDay = Math.max(1, Math.min(selectedDay, PersianCalendar.daysInPersianMonth(selectedYear, selectedMonth)))
        val min = minDate ?: return
        val chosen = (selectedYear * 12 + selectedMonth) * 32 + selectedDay
        val lowest = (min.persianYear * 12 + min.persianMonth) * 32 + min.persianDay
        if (chosen < lowest) {
            selectedYear = min.persianYear
            selectedMonth = min.persianMonth
            selectedDay = min.persianDay
        }
    }
}
