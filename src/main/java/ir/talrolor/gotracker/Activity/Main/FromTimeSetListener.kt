/*
 * Writes the time picked in the start-time picker to the location report dialog's from-time field,
 * as hour:minute:00.
 */
package ir.talrolor.gotracker.Activity.Main

import com.mohamadamin.persianmaterialdatetimepicker.time.RadialPickerLayout
import com.mohamadamin.persianmaterialdatetimepicker.time.TimePickerDialog

import ir.talrolor.gotracker.CustomView.VazirEditText
import ir.talrolor.gotracker.R

internal class FromTimeSetListener(private val clickListener: FromTimeClickListener) : TimePickerDialog.OnTimeSetListener {
    override fun onTimeSet(view: RadialPickerLayout, hourOfDay: Int, minute: Int) {
        // Values are not zero-padded, so hour 9 and minute 5 give 9:5:00 rather than 09:05:00.
        clickListener.mainView.locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_fromTime).setText("$hourOfDay:$minute:00")
    }
}
