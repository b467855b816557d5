/*
 * Inflates the add-service form into itself and wires its controls. The tracer and group spinners
 * are filled from the given lists in order, so a spinner position indexes the same list when
 * submit is pressed. A shared PersianCalendar keeps the last picked date for the date field. Every
 * click on back, cancel or submit goes to one onClick that dispatches on the enum tag stored on
 * the clicked view, and submit passes raw field texts to the presenter for checking.
 */
package ir.talrolor.gotracker.Activity.Services.AddService

import android.app.Activity
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirEditText
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.DataModel.ServiceGroupsModel
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.R

/**
 * Builds the add-service form. Without tracers or service groups, a spinner stays empty and
 * submit does nothing.
 */
class AddServiceView(
        internal val activity: Activity,
        private val tracers: ArrayList<TracerModel>,
        private val servicesGroups: ArrayList<ServiceGroupsModel>?
) : BaseView(activity), View.OnClickListener {
    interface OnViewActionListener {
        fun onCommitAddService(serviceTitle: String, tracerId: Int, groupId: Int, startDate: String, duration: String)
    }

    /**
     * Set by the presenter's onCreate; a submit click before that would fail on this lateinit
     * field.
     */
    private lateinit var presenter: AddServicePresenter

    /**
     * Stored as each clickable view's tag so one listener can tell the three controls apart.
     */
    private enum class ClickedItemType {
        BACK,
        CANCEL,
        SUBMIT
    }

    fun setPresenter(presenter: AddServicePresenter) {
        this.presenter = presenter
    }

    init {
        inflate(context, R.layout.activity_add_service, this)

        findViewById<View>(R.id.toolbar).findViewById<VazirTextView>(R.id.textView_title).text = "افزدون سرویس دوره\u200cای"
        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imageView_back).tag = ClickedItemType.BACK
        findViewById<VazirTextView>(R.id.textView_cancel).tag = ClickedItemType.CANCEL
        findViewById<VazirTextView>(R.id.textView_submit).tag = ClickedItemType.SUBMIT

        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imageView_back).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_cancel).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_submit).setOnClickListener(this)

        // Labels come from each tracer's title in list order, and the dropdown uses its own row
        // layout.
        if (tracers.size > 0) {
            val adapter = ArrayAdapter(
                    activity.applicationContext, R.layout.spinner_row_item,
                    tracers.map {
                        it.title
                    }
            )
            adapter.setDropDownViewResource(R.layout.spinner_row_dropdown)
            findViewById<Spinner>(R.id.spinner_tracer).adapter = adapter
        }


        if (servicesGroups != null && servicesGroups.size > 0) {
            val adapter = ArrayAdapter(
                    activity.applicationContext, R.layout.spinner_row_item,
                    servicesGroups.map {
                        it.name
                    }
            )
            adapter.setDropDownViewResource(R.layout.spinner_row_dropdown)
            findViewById<Spinner>(R.id.spinner_group).adapter = adapter

            // Each selection relabels the duration field with the chosen group's type value, so
            // the label follows the chosen group.
            findViewById<Spinner>(R.id.spinner_group).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>) {

                }

                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    findViewById<VazirTextView>(R.id.textView_duration).text = "کارکرد سرویس (${servicesGroups[position].type.value})"
                }
            }
        }

        // Created once per view and updated on each pick, so reopening the picker starts at the
        // last chosen date.
        val calendar = PersianCalendar()
        findViewById<VazirEditText>(R.id.editText_startDate).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val datePickerDialog = DatePickerDialog.newInstance(
                        object : DatePickerDialog.OnDateSetListener {
                            override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                                // The field shows the month as monthOfYear + 1, in the form the
                                // presenter splits on '/', while the calendar keeps the picker's
                                // own value for the next opening.
                                findViewById<VazirEditText>(R.id.editText_startDate).setText("$year/${monthOfYear + 1}/$dayOfMonth")
                                calendar.setPersianDate(year, monthOfYear, dayOfMonth)
                            }
                        },
                        calendar.persianYear,
                        calendar.persianMonth,
                        calendar.persianDay
                )
                // The dialog is shown on the activity's framework fragment manager under the tag
                // "datePickerFrom".
                datePickerDialog!!.show(activity.fragmentManager, "datePickerFrom")
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.tag as ClickedItemType) {
            // Back and cancel both call onBackPressed without setting a result, so the caller gets
            // no new service.
            ClickedItemType.BACK,
            ClickedItemType.CANCEL -> {
                activity.onBackPressed()
            }
            ClickedItemType.SUBMIT -> {
                // Submit is ignored when no tracer or no service group can be chosen.
                if (servicesGroups != null && tracers.isNotEmpty() && servicesGroups.isNotEmpty())
                    // Spinner positions index the lists that filled the spinners, so each maps
                    // back to the matching tracer or group id; the title, date and duration go
                    // over as raw text.
                    presenter.onCommitAddService(
                            findViewById<VazirEditText>(R.id.editText_title).text.toString(),
                            tracers[findViewById<Spinner>(R.id.spinner_tracer).selectedItemPosition].id,
                            servicesGroups[findViewById<Spinner>(R.id.spinner_group).selectedItemPosition].id,
                            findViewById<VazirEditText>(R.id.editText_startDate).text.toString(),
                            findViewById<VazirEditText>(R.id.editText_duration).text.toString()
                    )
            }
        }

    }
}
