/*
 * Inflates the add-tracer form, tags its back, cancel and submit controls, and sends their clicks
 * through one onClick. That handler either leaves the screen or passes the field texts to the
 * presenter. When a starter code is supplied, its serial and starter values prefill those two
 * fields and lock them. A spinner is filled from a fixed list of seven labels. setPresenter must
 * be called before a submit click, because the presenter field is lateinit.
 */
package ir.talrolor.gotracker.Activity.Tracers.AddTracer

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirEditText
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.DataModel.GetStarterCodeModel
import ir.talrolor.gotracker.R

@SuppressLint("ViewConstructor")
class AddTracerView(private val activity : Activity, private val starterCode : GetStarterCodeModel?) : BaseView(activity) ,View.OnClickListener {

    private lateinit var presenter : AddTracerPresenter

    override fun onClick(v: View?) {

        // Dispatch depends on the tag each listened control receives in init. Back and cancel both
        // go through the activity's back handling.
        when (v?.tag as ClickedItemType) {
            ClickedItemType.BACK, ClickedItemType.CANCEL -> activity.onBackPressed()
            // The spinner position is zero-based, so usageId is the position plus one. The first
            // entry sends 1 and the seventh sends 7.
            ClickedItemType.SUBMIT -> presenter.onCommitAddTracer(
                findViewById<VazirEditText>(R.id.editText_serial).text.toString(),
                findViewById<VazirEditText>(R.id.editText_startedCode).text.toString(),
                findViewById<VazirEditText>(R.id.editText_title).text.toString(),
                findViewById<VazirEditText>(R.id.editText_driverName).text.toString(),
                findViewById<VazirEditText>(R.id.editText_simNumber).text.toString(),
                findViewById<Spinner>(R.id.spinner_carType).selectedItemPosition + 1,
                findViewById<VazirEditText>(R.id.editText_fuelUsage).text.toString()
            )
        }
    }

    init {
        inflate(context, R.layout.activity_add_tracer, this)

        // ****** REGION FOR INITIALIZE LAYOUT COMPONENT TAG AND LISTENER
        findViewById<View>(R.id.toolbar).findViewById<VazirTextView>(
            R.id.textView_title).text = "\u0627\u0641\u0632\u0648\u062f\u0646 \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0631\u062f\u06cc\u0627\u0628"
        // Each control given this listener must also carry one of these enum tags, because onClick
        // switches on the tag.
        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imageView_back).tag = ClickedItemType.BACK
        findViewById<VazirTextView>(R.id.textView_cancel).tag = ClickedItemType.CANCEL
        findViewById<VazirTextView>(R.id.textView_submit).tag = ClickedItemType.SUBMIT
        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imageView_back).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_cancel).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_submit).setOnClickListener(this)


        // Disabling the fields after setText stops the prefilled values from being edited. Their
        // text is still read in onClick and checked by the presenter's length rules.
        if (starterCode != null) {
            findViewById<VazirEditText>(R.id.editText_serial).setText(starterCode.serial)
            findViewById<VazirEditText>(R.id.editText_startedCode).setText(starterCode.starter)
            findViewById<VazirEditText>(R.id.editText_serial).isEnabled = false
            findViewById<VazirEditText>(R.id.editText_startedCode).isEnabled = false
        }

        // The order of entries here sets usageId, so reordering or inserting entries changes the
        // ids sent to the server.
        val list = ArrayList<String>()
        list.add("\u0633\u0648\u0627\u0631\u06cc")
        list.add("\u06a9\u0627\u0645\u06cc\u0648\u0646")
        list.add("\u0627\u062a\u0648\u0628\u0648\u0633")
        list.add("\u0645\u0648\u062a\u0648\u0631\u0633\u06cc\u06a9\u0644\u062a")
        list.add("\u0627\u0634\u06cc\u0627")
        list.add("\u062d\u06cc\u0648\u0627\u0646")
        list.add("\u0634\u062e\u0635\u06cc")

        // spinner_row_item styles the closed spinner and spinner_row_dropdown styles the open
        // list.
        val adapter = ArrayAdapter(activity.applicationContext, R.layout.spinner_row_item, list)
        adapter.setDropDownViewResource(R.layout.spinner_row_dropdown)
        findViewById<Spinner>(R.id.spinner_carType).adapter = adapter

    }

    /**
     * Only this class compares these values, so the enum stays private.
     */
    private enum class ClickedItemType {
        BACK, CANCEL ,SUBMIT
    }

    fun setPresenter(presenter: AddTracerPresenter) {
        this.presenter = presenter
    }



    /**
     * The presenter implements this to receive the submitted form values.
     */
    interface OnViewActionListener  {
        fun onCommitAddTracer(serialCode: String, starterCode: String, title: String, driverName: String, simNumber: String, usageId : Int, fuelUsage:String)
    }
}
