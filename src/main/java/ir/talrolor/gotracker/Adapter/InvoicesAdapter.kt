/*
 * A `RecyclerView` adapter that turns each invoice into a card. The card shows the invoice code,
 * the total and the creation date, a nested row for each tracer with its expiry date, and a paid
 * or unpaid label. Tapping the card's show control passes the invoice code to the listener.
 * `context` is captured when a holder is first created and is needed to inflate the tracer rows.
 * `addItem`, `setItemToPosition` and `removeAt` change the backing list and then send the matching
 * notification.
 */
package ir.talrolor.gotracker.Adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.DataModel.InvoiceModel
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.TimeServices

import java.util.ArrayList

class InvoicesAdapter(private val invoices: ArrayList<InvoiceModel>, val onListItemClickedListener: OnListItemClickedListener) : RecyclerView.Adapter<InvoicesAdapter.ViewHolder>() {
    /**
     * Stays null until the first `onCreateViewHolder`; while it is null, binding skips the nested
     * tracer rows.
     */
    var context: Context? = null
    /**
     * The owner receives the code of the invoice whose show control was tapped.
     */
    interface OnListItemClickedListener {
        fun onShowInvoice(invoiceCode:String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        // Inflating with the parent but not attaching it applies the row's layout params and
        // leaves adding the view to `RecyclerView`.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_card_invoices, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(invoices[position], position)

    }

    override fun getItemCount(): Int {
        return invoices.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItems(
            invoice: InvoiceModel,
            position: Int
        ) {

           itemView.findViewById<VazirTextView>(R.id.textView_invocieId).text="${invoice.invoiceCode}"

            itemView.findViewById<VazirTextView>(R.id.textView_totalPrice).text="${invoice.extra.total}"
            // The creation date and each tracer's expiry go through different `TimeServices`
            // converters.
            itemView.findViewById<VazirTextView>(R.id.textView_date).text= TimeServices.spacedIsoToJalaliJustDate(invoice.createdAt)
            context?.let {ctx->

                itemView.findViewById<LinearLayout>(R.id.linearLayout_tracersRoot).removeAllViews()
                invoice.tracers.forEach { tracer ->
                    val tracerView: View =  LayoutInflater.from(ctx).inflate(R.layout.row_invoices_tracers,null)
                    tracerView.findViewById<VazirTextView>(R.id.textView_tracerTitle).text=tracer.title
                    tracerView.findViewById<VazirTextView>(R.id.textView_expireDate).text=TimeServices.isoToJalaliJustDate(tracer.expiresAt)
                    itemView.findViewById<LinearLayout>(R.id.linearLayout_tracersRoot).addView(tracerView)
                }

            }

            // Only the value 1 counts as paid; 0, 2 or any other value shows the unpaid text and
            // colour.
            if (invoice.isPaid==1){
                itemView.findViewById<VazirTextView>(R.id.textView_status).text="پرداخت شده"
                itemView.findViewById<VazirTextView>(R.id.textView_status).setTextColor(Color.parseColor("#00e29d"))
            }else{
                itemView.findViewById<VazirTextView>(R.id.textView_status).text="پرداخت نشده"
                itemView.findViewById<VazirTextView>(R.id.textView_status).setTextColor(Color.parseColor("#ff006f"))
            }
            // The listener is replaced on each bind, so a recycled card reports its current
            // invoice.
            itemView.findViewById<VazirTextView>(R.id.textView_showInvoice).setOnClickListener {
                onListItemClickedListener.onShowInvoice(invoice.invoiceCode)
            }
        }
    }

    /**
     * Appends the item and rebinds every visible card.
     */
    fun addItem(item: InvoiceModel) {
        invoices.add(item)
        notifyDataSetChanged()
    }

    /**
     * Replaces an existing entry; a position outside the list throws before any notification is
     * sent.
     */
    fun setItemToPosition(invoice: InvoiceModel, itemPosition: Int) {
        invoices.set(itemPosition, invoice)
        notifyItemChanged(itemPosition)
    }


    /**
     * After the removal, the range-changed call rebinds the rows that moved up, so their positions
     * are current.
     */
    fun removeAt(position: Int) {
        invoices.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, invoices.size)
    }
}
