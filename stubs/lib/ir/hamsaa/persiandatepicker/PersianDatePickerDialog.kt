// Stand-in for ir.hamsaa.persiandatepicker.PersianDatePickerDialog (PersianDatePicker library): only the members the app calls.
package ir.hamsaa.persiandatepicker

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import ir.hamsaa.persiandatepicker.util.PersianCalendar

/**
 * A Jalali date picker: year, month and day wheels with confirm, today and cancel buttons. Built
 * with chained setters, then show(). A max year of -1 means the current Jalali year.
 */
class PersianDatePickerDialog(private val context: Context) {

    private var positiveText = "OK"
    private var negativeText = "Cancel"
    private var todayText = "Today"
    private var todayVisible = false
    private var minYear = 1300
    private var maxYear = -1
    private var initDate = PersianCalendar()
    private var actionTextColor = Color.BLACK
    private var typeface: Typeface? = null
    private var titleType = 0
    private var showInBottomSheet = false
    private var listener: Listener? = null

    fun setPositiveButtonString(text: String) = apply { positiveText = text }
    fun setNegativeButton(text: String) = apply { negativeText = text }
    fun setTodayButton(text: String) = apply { todayText = text }
    fun setTodayButtonVisible(visible: Boolean) = apply { todayVisible = visible }
    fun setMinYear(year: Int) = apply { minYear = year }
    fun setMaxYear(year: Int) = apply { maxYear = year }
    fun setInitDate(date: PersianCalendar) = apply { initDate = date }
    fun setActionTextColor(color: Int) = apply { actionTextColor = color }
    fun setTypeFace(typeface: Typeface?) = apply { this.typeface = typeface }

    /**
     * 0 shows no title; any other value shows the chosen day above the wheels.
     */
    fun setTitleType(titleType: Int) = apply { this.titleType = titleType }
    fun setShowInBottomSheet(show: Boolean) = apply { showInBottomSheet = show }
    fun setListener(listener: Listener) = apply { this.listener = listener }

    fun show(): Dialog {
        val today = PersianCalendar()
        val lastYear = if (maxYear == -1) today.persianYear else maxYear
        val firstYear = minOf(minYear, lastYear)

        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.WHITE)
        root.setPadding(24, 24, 24, 24)

        val title = TextView(context)
        title.gravity = Gravity.CENTER
        title.setTextColor(Color.BLACK)
        if (titleType == 0) title.visibility = android.view.View.GONE
        root.addView(title)

        val wheels = LinearLayout(context)
        wheels.gravity = Gravity.CENTER
        val year = NumberPicker(context)
        val month = NumberPicker(context)
        val day = NumberPicker(context)
        year.minValue = firstYear
        year.maxValue = lastYear
        // The month wheel shows numbers 1-12, where the library's wheel shows Persian month names.
        month.minValue = 1
        month.maxValue = 12
        day.minValue = 1
        wheels.addView(year)
        wheels.addView(month)
        wheels.addView(day)
        root.addView(wheels)

        fun refresh() {
            day.maxValue = PersianCalendar.monthLength(year.value, month.value)
            // Always shows the numbers as year/month/day; the library formats the title by title
            // type, such as with weekday and month names.
            title.text = "${year.value}/${month.value}/${day.value}"
        }

        fun select(date: PersianCalendar) {
            year.value = date.persianYear.coerceIn(firstYear, lastYear)
            month.value = date.persianMonth
            day.maxValue = 31
            day.value = date.persianDay
            refresh()
        }
        select(initDate)
        year.setOnValueChangedListener { _, _, _ -> refresh() }
        month.setOnValueChangedListener { _, _, _ -> refresh() }
        day.setOnValueChangedListener { _, _, _ -> refresh() }

        val dialog = Dialog(context)
        var selected = false

        val buttons = LinearLayout(context)
        fun button(text: String, onClick: () -> Unit): TextView {
            val view = TextView(context)
            view.text = text
            view.gravity = Gravity.CENTER
            view.setPadding(16, 24, 16, 24)
            view.setTextColor(actionTextColor)
            view.setOnClickListener { onClick() }
            buttons.addView(view, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            return view
        }
        button(positiveText) {
            val date = PersianCalendar()
            date.setPersianDate(year.value, month.value, day.value)
            selected = true
            dialog.dismiss()
            listener?.onDateSelected(date)
        }
        if (todayVisible) button(todayText) { select(PersianCalendar()) }
        button(negativeText) { dialog.dismiss() }
        root.addView(buttons)

        if (typeface != null) {
            title.typeface = typeface
            for (i in 0 until buttons.childCount) (buttons.getChildAt(i) as TextView).typeface = typeface
        }

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(root)
        dialog.setOnDismissListener { if (!selected) listener?.onDismissed() }
        dialog.show()
        // Moving a plain dialog to the bottom takes the place of the library's bottom sheet.
        if (showInBottomSheet) {
            dialog.window?.setGravity(Gravity.BOTTOM)
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return dialog
    }
}
