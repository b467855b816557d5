/*
 * Inflates the edit-service form, fills it from the passed service, and forwards user actions.
 * Each clickable item carries a ClickedItemType tag and shares this single click listener, which
 * dispatches on that tag. Submit reads the current text fields and passes them to the presenter,
 * together with the service's ids and the list position. Back and cancel both go through the
 * activity's back handling.
 */
package ir.talrolor.gotracker.Activity.Services.EditService

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirEditText
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.DataModel.ServiceModel
import ir.talrolor.gotracker.R

class EditServiceView(private val activity: Activity, private val service: ServiceModel?, private val viewPosition: Int) : BaseView(activity), View.OnClickListener {

    private lateinit var presenter: EditServicePresenter

    interface OnViewActionListener {
        fun onCommitEditService(viewPosition: Int, tracerId: Int, serviceId: Int, serviceTitle: String, duration: String)
    }

    init {
        LinearLayout.inflate(context, R.layout.activity_edit_service, this)

        findViewById<View>(R.id.toolbar).findViewById<VazirTextView>(R.id.textView_title).text = "\u0648\u06cc\u0631\u0627\u06cc\u0634 \u0633\u0631\u0648\u06cc\u0633 \u062f\u0648\u0631\u0647\u200c\u0627\u06cc"
        // onClick switches on these tags. A view that had this listener but none of these tags
        // would fail the cast there.
        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imageView_back).tag = ClickedItemType.BACK
        findViewById<VazirTextView>(R.id.textView_cancel).tag = ClickedItemType.CANCEL
        findViewById<VazirTextView>(R.id.textView_submit).tag = ClickedItemType.SUBMIT

        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imageView_back).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_cancel).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_submit).setOnClickListener(this)

        findViewById<VazirEditText>(R.id.editText_title).setText(service?.title)
        // The parentheses hold the group type's value. If service, group or type is null, they
        // hold the text "null".
        findViewById<VazirTextView>(R.id.textView_duration).text = "\u06a9\u0627\u0631\u06a9\u0631\u062f \u0633\u0631\u0648\u06cc\u0633 (${service?.group?.type?.value})"
        findViewById<VazirEditText>(R.id.editText_duration).setText(service?.duration)
    }

    fun setPresenter(presenter: EditServicePresenter) {
        this.presenter = presenter
    }

    enum class ClickedItemType {
        BACK, CANCEL, SUBMIT
    }

    override fun onClick(v: View?) {
        when (v?.tag as ClickedItemType) {
            ClickedItemType.BACK -> {
                activity.onBackPressed()
            }
            ClickedItemType.CANCEL -> {
                activity.onBackPressed()
            }
            ClickedItemType.SUBMIT -> {
                // With no service there are no ids to send, so submit does nothing. The entered
                // text is validated in the presenter, not here.
                if (service != null) {
                    presenter.onCommitEditService(viewPosition, service.tracerId, service.id, findViewById<VazirEditText>(R.id.editText_title).text.toString(), findViewById<VazirEditText>(R.id.editText_duration).text.toString())
                }
            }
        }

    }
}
