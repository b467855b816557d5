/*
 * Handles the start date picked in the dialog that FromDateClickListener opens. It writes the date
 * to the from-date field and to both shared calendar refs, then clears the end date field.
 */
package ir.talrolor.gotracker.Activity.Main

import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog

import ir.talrolor.gotracker.CustomView.VazirEditText
import ir.talrolor.gotracker.R

internal class FromDateSetListener(private val clickListener: FromDateClickListener) : DatePickerDialog.OnDateSetListener {
    override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // monthOfYear counts from zero, so an index of 0 is shown as month 1.
        clickListener.mainView.locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_fromDate).setText("$year/${monthOfYear + 1}/$dayOfMonth")
        clickListener.pcFromDate.element.setPersianDate(year, monthOfYear, dayOfMonth)
        // The to-date is moved to the chosen start date, so the to-date picker opens there.
        clickListener.pcToDate.element.setPersianDate(year, monthOfYear, dayOfMonth)
        clickListener.mainView.locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_toDate).setText("")
        // A new start date resets the start time to midnight.
        clickListener.mainView.locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_fromTime).setText("00:00:00")
    }
}
