/*
 * Shows a form for editing one tracer, prefilled from the given TracerModel, and hands the edited
 * values to an EditTracerPresenter when submit is tapped. Back and cancel both just call the
 * activity's back handling. All three clickable views share one onClick, which tells them apart by
 * the ClickedItemType stored in each view's tag. setPresenter must run before submit is tapped,
 * because the presenter is lateinit and reading it unset throws.
 */
package ir.talrolor.gotracker.Activity.Tracers.EditTracer

import android.app.Activity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView

import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.R

import kotlinx.android.synthetic.main.activity_edit_tracer.view.*

class EditTracerView(private val activity: Activity, private val tracer: TracerModel, private val viewPosition: Int) : BaseView(activity), View.OnClickListener {

    private lateinit var presenter: EditTracerPresenter

    init {
        inflate(context, R.layout.activity_edit_tracer, this)
        toolbar.findViewById<VazirTextView>(R.id.textView_title).text = "ویرایش اطلاعات ردیاب"
        // onClick casts each clicked view's tag to ClickedItemType, so every view given this
        // listener needs one of these tags.
        toolbar.findViewById<ImageView>(R.id.imageView_back).tag = ClickedItemType.BACK
        textView_cancel.tag = ClickedItemType.CANCEL
        textView_submit.tag = ClickedItemType.SUBMIT

        toolbar.findViewById<ImageView>(R.id.imageView_back).setOnClickListener(this)
        textView_cancel.setOnClickListener(this)
        textView_submit.setOnClickListener(this)

        editText_title.setText(tracer.title)
        editText_driverName.setText(tracer.driverName)
        editText_simNumber.setText(tracer.simNumber)
        editText_fuelUsage.setText(tracer.fuelUsage)

        // The order of these labels fixes the spinner positions that both the usage-code mapping
        // below and the usageId sent on submit depend on.
        val tracerUsageArrayName = ArrayList<String>()
        tracerUsageArrayName.add("سواری")
        tracerUsageArrayName.add("کامیون")
        tracerUsageArrayName.add("اتوبوس")
        tracerUsageArrayName.add("موتورسیکلت")
        tracerUsageArrayName.add("اشیا")
        tracerUsageArrayName.add("حیوان")
        tracerUsageArrayName.add("شخصی")
        val adapter = ArrayAdapter<String>(activity.applicationContext, R.layout.spinner_row_item, tracerUsageArrayName)
        adapter.setDropDownViewResource(R.layout.spinner_row_dropdown)
        spinner_carType.adapter = adapter

        // Picks the label position for the stored usage code. An unknown code leaves the spinner
        // on its first item.
        when(tracer.usage.code) {
            "animal" -> spinner_carType.setSelection(5)
            "object" -> spinner_carType.setSelection(4)
            "bus" -> spinner_carType.setSelection(2)
            "car" -> spinner_carType.setSelection(0)
            "truck" -> spinner_carType.setSelection(1)
            "motorcycle" -> spinner_carType.setSelection(3)
            "personal" -> spinner_carType.setSelection(6)
            else -> Unit
        }
    }

    fun setPresenter(presenter: EditTracerPresenter) {
        this.presenter = presenter
    }

    override fun onClick(v: View?) {
        val type = v?.tag as ClickedItemType
        when(type) {
            ClickedItemType.BACK, ClickedItemType.CANCEL -> activity.onBackPressed()
            ClickedItemType.SUBMIT -> {
                // usageId is the spinner position plus one, so leaving a "truck" tracer unchanged
                // (position 1) sends 2. The tracer id is passed as a string.
                presenter.onCommitEditTracer(viewPosition, tracer.id.toString(),
                        editText_title.text.toString(), editText_driverName.text.toString(), editText_simNumber.text.toString(),
                        spinner_carType.selectedItemPosition+1, editText_fuelUsage.text.toString())
            }
        }
    }

    enum class ClickedItemType {
        BACK, CANCEL, SUBMIT
    }

    interface OnViewActionListener {
        fun onCommitEditTracer(viewPosition: Int, tracerId: String, title: String, driverName: String, simNumber: String, usageId: Int, fuelUsage: String)
    }

}
