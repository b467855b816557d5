/*
 * Builds the tracer list screen, wiring the toolbar's back and add buttons, handing the list to a
 * TracersAdapter, and passing most user gestures on to the presenter. Toolbar clicks are routed by
 * a ClickedItemType value stored as each view's tag, while row gestures arrive through the
 * adapter's listener callbacks. Three dialogs (add mode, IMEI entry, delete confirmation) are
 * built fresh each time they are shown. setPresenter must be called before any click is handled.
 * The presenter changes rows afterwards through the add, update and delete row helpers.
 */
package ir.talrolor.gotracker.Activity.Tracers

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager

import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.Adapter.TracersAdapter
import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.CustomView.VazirEditText
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.R

import kotlinx.android.synthetic.main.activity_tracers.view.*

class TracersView : BaseView, View.OnClickListener, TracersAdapter.OnListItemClickedListener {

    // The presenter implements this and takes every action through it.
    interface OnViewActionListener {
        fun onAddTracer()
        fun onEditTracer(viewPosition: Int, tracer: TracerModel)
        fun onDeleteTracerCommit(viewPosition: Int, tracer: TracerModel)

        fun onTracerCharge(simNumber: String)
        fun onTracerSettings(tracer: TracerModel)
        fun onRemoteControl(tracer: TracerModel)

        fun onAddTracerBarcode()
        fun onAddTracerIMEI()
        fun onAddTracerIMEICommit(imei:String)
        fun onAddTracerManual()
    }

    private val activity: Activity
    // The same list reference is given to the adapter in setTracerAdapter, so callers reading this
    // field see the list the adapter was built from.
    val tracers: ArrayList<TracerModel>
    // lateinit, so any click or adapter callback that reaches the presenter before setPresenter
    // runs throws an UninitializedPropertyAccessException.
    private lateinit var presenter: TracersPresenter

    // Assigned only by setTracerAdapter during construction. The row helpers call it with ?. so
    // they do nothing while it is null.
    private var tracersAdapter: TracersAdapter? = null

    // onClick reads these values back from view tags and maps each one to a back-press or a
    // presenter call.
    enum class ClickedItemType {
        BACK, ADD_TRACER,
        BARCODE,IMEI,MANUAL
    }

    // Both fields are assigned before inflate. The synthetic view references (toolbar,
    // imageView_addTracer, recyclerView) resolve only after the layout is inflated into this view,
    // so those lines must follow inflate.
    constructor(contextArg: Activity, tracers: ArrayList<TracerModel>)
            : super(contextArg) {


        activity = contextArg
        this.tracers = tracers
        inflate(context, R.layout.activity_tracers, this)

        toolbar.findViewById<VazirTextView>(R.id.textView_title).text = "لیست ردیاب ها"
        // Each clickable view needs its tag set before its listener is attached, because onClick
        // casts the tag to ClickedItemType.
        toolbar.findViewById<ImageView>(R.id.imageView_back).tag = ClickedItemType.BACK
        imageView_addTracer.tag = ClickedItemType.ADD_TRACER

        toolbar.findViewById<ImageView>(R.id.imageView_back).setOnClickListener(this)
        imageView_addTracer.setOnClickListener(this)

        setTracerAdapter(tracers)
    }

    fun setPresenter(presenter: TracersPresenter) {
        this.presenter = presenter
    }

    override fun onClick(v: View?) {
        // The unchecked cast throws if v is null or its tag is missing or of another type, so
        // every view using this listener must carry a ClickedItemType tag.
        val type = v?.tag as ClickedItemType
        when (type) {
            ClickedItemType.BACK -> activity.onBackPressed()
            ClickedItemType.ADD_TRACER -> presenter.onAddTracer()
            ClickedItemType.BARCODE -> presenter.onAddTracerBarcode()
            ClickedItemType.IMEI -> presenter.onAddTracerIMEI()
            ClickedItemType.MANUAL -> presenter.onAddTracerManual()

        }
    }


    // The adapter position is passed along so the presenter can later hand the same index back to
    // updateSingleRowOfAdapter.
    override fun onTracerClicked(tracer: TracerModel, viewPosition: Int) {
        presenter.onEditTracer(viewPosition, tracer)
    }

    // A long press never deletes directly. It opens a confirmation dialog that carries the tracer
    // and position until the user submits.
    override fun onTracerLongClicked(tracer: TracerModel, position: Int) {
        showDeleteDialog(tracer, position)
    }

    override fun onTracerChargeClicked(simNumber: String) {
        presenter.onTracerCharge(simNumber)
    }

    override fun onTracerSettingsClicked(tracer: TracerModel) {
        presenter.onTracerSettings(tracer)
    }

    override fun onRemoteControlClicked(tracer: TracerModel) {
        presenter.onRemoteControl(tracer)
    }


    override fun onTracerMessagesClicked(tracer: TracerModel) {
    }

    override fun onTracerExpired() {
        // Shows a warning-style top alert using the tracer_expire_date string resource.
        showMessage(R.string.tracer_expire_date, TopAlert.AlertType.Warning)
    }

    // setHasFixedSize tells RecyclerView that content changes do not alter its own size, so adding
    // or removing rows skips a full relayout.
    private fun setTracerAdapter(tracers: ArrayList<TracerModel>) {
        tracersAdapter = TracersAdapter(tracers, this)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = tracersAdapter
    }

    // A null tracer is ignored without any message, so a failed lookup adds no row.
    fun addSingleRowOfAdapter(tracer: TracerModel?) {
        if (tracer != null) {
            tracersAdapter?.addItem(tracer)
        }
    }

    // viewPosition should be the index originally reported by onTracerClicked. A null tracer
    // leaves the row unchanged.
    fun updateSingleRowOfAdapter(tracer: TracerModel?, viewPosition: Int) {
        if (tracer != null) {
            tracersAdapter?.setItemToPosition(tracer, viewPosition)
        }
    }

    fun deleteSingleRowOfAdapter(viewPosition: Int) {
        tracersAdapter?.removeAt(viewPosition)
    }


    // Both side areas only close the dialog. Each mode option first calls the matching presenter
    // method and then cancels, so the presenter acts while the dialog is still open.
    fun showAddTracerModeDialog() {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_add_tracer_mode)
        // The window is resized to full width and wrap-content height after setContentView. Its
        // background is made transparent so only the layout's own background shows.
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        dialog.findViewById<LinearLayout>(R.id.linearLayout_left).setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {
                dialog.cancel()
            }
        })

        dialog.findViewById<LinearLayout>(R.id.linearLayout_right).setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {
                dialog.cancel()
            }
        })

        dialog.findViewById<LinearLayout>(R.id.linearLayout_barcode).setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {
                presenter.onAddTracerBarcode()
                dialog.cancel()
            }
        })

        dialog.findViewById<LinearLayout>(R.id.linearLayout_IMEI).setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {
                presenter.onAddTracerIMEI()
                dialog.cancel()
            }
        })

        dialog.findViewById<LinearLayout>(R.id.linearLayout_manual).setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {
                presenter.onAddTracerManual()
                dialog.cancel()
            }
        })

        dialog.show()
    }


    // Same window setup as the add-mode dialog. Here, only the submit button leads to a presenter
    // call.
    fun showAddTracerIMEIDialog() {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_add_tracer_imei)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        dialog.findViewById<LinearLayout>(R.id.linearLayout_left_i).setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {
                dialog.cancel()
            }
        })

        dialog.findViewById<LinearLayout>(R.id.linearLayout_right_i).setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {
                dialog.cancel()
            }
        })

        dialog.findViewById<VazirTextView>(R.id.textView_submit).setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {
                // An IMEI is exactly 15 digits long
                if(dialog.findViewById<VazirEditText>(R.id.editText_IMEI).text.toString().length == 15){
                    // For example, a 15-character entry closes the dialog and commits that text. A
                    // 14-character entry skips this branch, shows the invalid_imei toast and
                    // leaves the dialog open for correction.
                    dialog.cancel()
                    presenter.onAddTracerIMEICommit(dialog.findViewById<VazirEditText>(R.id.editText_IMEI).text.toString())
                }else{
                    showToastMessage(R.string.invalid_imei)
                }
            }
        })

        dialog.findViewById<VazirTextView>(R.id.textView_cancel).setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {
                dialog.cancel()
            }
        })

        dialog.show()
    }

    // The tracer and position captured at long-press time go unchanged to onDeleteTracerCommit.
    // Every button other than submit just cancels the dialog.
    private fun showDeleteDialog(tracer: TracerModel, position: Int) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_delete_tracer)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        dialog.findViewById<LinearLayout>(R.id.linearLayout_left_dt).setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {
                dialog.cancel()
            }
        })

        dialog.findViewById<LinearLayout>(R.id.linearLayout_right_dt).setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {
                dialog.cancel()
            }
        })
        dialog.findViewById<VazirTextView>(R.id.textView_cancel_dt).setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {
                dialog.cancel()
            }
        })

        dialog.findViewById<VazirTextView>(R.id.textView_submit_dt).setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {
                // The dialog closes before the presenter is told to delete, mirroring the IMEI
                // submit order.
                dialog.cancel()
                presenter.onDeleteTracerCommit(position, tracer)
            }
        })

        dialog.show()
    }


}
