/*
 * Opens a Persian date picker for the report's start date, positioned on the day held in the
 * shared pcFromDate ref. FromDateSetListener receives the pick.
 */
package ir.talrolor.gotracker.Activity.Main

import android.view.View

import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar

import kotlin.jvm.internal.Ref

/**
 * pcToDate is not read here. FromDateSetListener reaches it through this listener to move the end
 * date.
 */
internal class FromDateClickListener(val mainView: MainView, val pcFromDate: Ref.ObjectRef<PersianCalendar>, val pcToDate: Ref.ObjectRef<PersianCalendar>) : View.OnClickListener {
    override fun onClick(view: View) {
        val datePickerDialog = DatePickerDialog.newInstance(
                FromDateSetListener(this),
                pcFromDate.element.persianYear,
                pcFromDate.element.persianMonth,
                pcFromDate.element.persianDay
        )
        datePickerDialog!!.show(mainView.activity.fragmentManager, "datePickerFrom")
    }
}
