/*
 * Handles the end date picked in the dialog that ToDateClickListener opens. It writes the date to
 * the to-date field and to pcToDate, then resets the end time to 00:00:00.
 */
package ir.talrolor.gotracker.Activity.Main

import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog

import ir.talrolor.gotracker.CustomView.VazirEditText
import ir.talrolor.gotracker.R

internal class ToDateSetListener(private val clickListener: ToDateClickListener) : DatePickerDialog.OnDateSetListener {
    override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // monthOfYear counts from zero, so one is added for display.
        clickListener.mainView.locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_toDate).setText("$year/${monthOfYear + 1}/$dayOfMonth")
        clickListener.pcToDate.element.setPersianDate(year, monthOfYear, dayOfMonth)
        clickListener.mainView.locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_toTime).setText("00:00:00")
    }
}
