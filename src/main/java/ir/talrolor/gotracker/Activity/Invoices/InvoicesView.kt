/*
 * Shows the invoices screen on top of BaseView: a toolbar with back and payment actions, a
 * try-again panel and a list of invoices. Clicks are routed by the ClickedItemType stored in each
 * clickable view's tag. Back goes straight to the activity, and the other clicks go to the
 * presenter, which also switches between list and panel.
 */
package ir.talrolor.gotracker.Activity.Invoices

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.Adapter.InvoicesAdapter
import ir.talrolor.gotracker.DataModel.InvoiceModel
import ir.talrolor.gotracker.R
import kotlinx.android.synthetic.main.activity_invoices.view.*

class InvoicesView(private val activity: Activity) : BaseView(activity),
    View.OnClickListener, InvoicesAdapter.OnListItemClickedListener {

    private lateinit var presenter: InvoicesPresenter

    private var invoicesAdapter: InvoicesAdapter? = null

    interface OnViewActionListener {
        fun onPayment()
        fun onTryAgain()
        fun onShowInvoice(invoiceCode: String)
    }

    enum class ClickedItemType {
        BACK, TRY_AGAIN, PAYMENT
    }

    // Inflates the layout into this view, then tags each clickable view so the single onClick can
    // tell them apart.
    init {
        LinearLayout.inflate(context, R.layout.activity_invoices, this)
        toolbar.textView_title.text = "تراکنش های مالی"
        toolbar.textView_right.text = "پرداخت سالیانه"
        toolbar.imageView_back.tag = ClickedItemType.BACK
        toolbar.textView_right.tag = ClickedItemType.PAYMENT
        linearLayout_tryAgain.tag = ClickedItemType.TRY_AGAIN
        toolbar.imageView_back.setOnClickListener(this)
        toolbar.textView_right.setOnClickListener(this)
        linearLayout_tryAgain.setOnClickListener(this)
    }

    fun setPresenter(presenter: InvoicesPresenter) {
        this.presenter = presenter
    }

    override fun onClick(view: View?) {
        // The branch is chosen from the tag set in init, not from the view's id.
        when (view?.tag as ClickedItemType) {
            ClickedItemType.BACK -> {
                activity.onBackPressed()
            }
            ClickedItemType.PAYMENT -> {
                presenter.onPayment()
            }
            ClickedItemType.TRY_AGAIN -> {
                presenter.onTryAgain()
            }
        }
    }

    // Called by InvoicesAdapter when a list item is chosen. The invoice code is passed to the
    // presenter unchanged.
    override fun onShowInvoice(invoiceCode: String) {
        presenter.onShowInvoice(invoiceCode)
    }

    // Each call builds a new adapter over the given list and hides the try-again panel, so a
    // successful retry replaces the earlier error state.
    fun setInvoicesAdapter(invoices: ArrayList<InvoiceModel>) {
        linearLayout_tryAgainRoot.visibility = View.GONE
        linearLayout_invociesRoot.visibility = View.VISIBLE
        invoicesAdapter = InvoicesAdapter(invoices, this)
        rootView.recyclerView.setHasFixedSize(true)
        rootView.recyclerView.layoutManager = LinearLayoutManager(activity)
        rootView.recyclerView.adapter = invoicesAdapter
    }

    fun showTryAgainView() {
        linearLayout_tryAgainRoot.visibility = View.VISIBLE
        linearLayout_invociesRoot.visibility = View.GONE
    }

}
