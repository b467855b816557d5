package ir.talrolor.gotracker.Activity.Main

import android.view.View

import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar

import ir.talrolor.gotracker.CustomView.VazirEditText
import ir.talrolor.gotracker.R

import kotlin.jvm.internal.Ref

/**
 * pcToDate is the same shared ref FromDateSetListener writes, so the picker opens on the latest
 * start or end date.
 */
internal class ToDateClickListener(val mainView: MainView, val pcToDate: Ref.ObjectRef<PersianCalendar>) : View.OnClickListener {
    override fun onClick(view: View) {
        val datePickerDialog = DatePickerDialog.newInstance(
                ToDateSetListener(this),
                pcToDate.element.persianYear,
                pcToDate.element.persianMonth,
                pcToDate.element.persianDay
        )
        // Once a start date is chosen, the end date may not precede it
        if (mainView.locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_fromDate).text.toString().length > 1) {
            // pcToDate holds the chosen start date, or the last picked end date if one was set
            // since. A single-character field does not count as set.
            datePickerDialog!!.setMinDate(pcToDate.element)
        }
        datePickerDialog!!.show(mainView.activity.fragmentManager, "datePickerTo")
    }
}
