/*
 * Opens a 24-hour time picker for the report's start time, preset to the current hour and minute.
 * FromTimeSetListener writes the chosen time.
 */
package ir.talrolor.gotracker.Activity.Main

import android.view.View

import com.mohamadamin.persianmaterialdatetimepicker.time.TimePickerDialog
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar

import java.util.Calendar
import java.util.TimeZone

internal class FromTimeClickListener(val mainView: MainView) : View.OnClickListener {
    override fun onClick(view: View) {
        val now = PersianCalendar()
        // The preset hour and minute are read at the fixed offset GMT+03:30, whatever the device's
        // time zone is.
        now.timeZone = TimeZone.getTimeZone("GMT+03:30")
        val tpd = TimePickerDialog.newInstance(
                FromTimeSetListener(this),
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                true
        )
        tpd!!.show(mainView.activity.fragmentManager, "timePickerFrom")
    }
}
