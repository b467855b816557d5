package ir.talrolor.gotracker.Activity.Main

import android.view.View

import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar

import ir.talrolor.gotracker.CustomView.VazirEditText
import ir.talrolor.gotracker.R

import kotlin.jvm.internal.Ref

/**
 * pcFromDate and pcToDate are the same shared refs FromDateSetListener writes, so the picker opens
 * on the latest start or end date and never offers a day before the start date.
 */
internal class ToDateClickListener(val mainView: MainView, val pcFromDate: Ref.ObjectRef<PersianCalendar>, val pcToDate: Ref.ObjectRef<PersianCalendar>) : View.OnClickListener {
    override fun onClick(view: View) {
        val datePickerDialog = DatePickerDialog.newInstance(
                ToDateSetListener(this),
                pcToDate.element.persianYear,
                pcToDate.element.persianMonth,
                pcToDate.element.persianDay
        )
        // Once a start date is chosen, the end date may not precede it
        if (mainView.locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_fromDate).text.toString().length > 1) {
            // pcFromDate holds the chosen start date. A single-character field does not count as
            // set.
            datePickerDialog!!.setMinDate(pcFromDate.element)
        }
        datePickerDialog!!.show(mainView.activity.fragmentManager, "datePickerTo")
    }
}
