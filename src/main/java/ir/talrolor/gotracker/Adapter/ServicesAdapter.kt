/*
 * Shows service cards in a RecyclerView and reports taps and long presses, with the bound
 * position, to the listener passed to the constructor. The list reference is fixed, but its
 * contents change in place through addItem, setItemToPosition and removeAt, each followed by the
 * matching RecyclerView notification. bindItems reads the tracer, group and group type from each
 * ServiceModel to fill the card.
 */
package ir.talrolor.gotracker.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.DataModel.ServiceModel
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.TimeServices

import saman.zamani.persiandate.PersianDateFormat

class ServicesAdapter(private val services: ArrayList<ServiceModel>, val onListItemClickedListener: OnListItemClickedListener) : RecyclerView.Adapter<ServicesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_card_services, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val service = services[position]

        holder.bindItems(service, position)
    }

    override fun getItemCount(): Int {
        return services.size
    }


    /**
     * Both callbacks receive the position stored at bind time. This position is only current until
     * the list changes and the rows are rebound.
     */
    interface OnListItemClickedListener {
        fun onServiceClicked(service: ServiceModel, position: Int)
        fun onServiceLongClicked(service: ServiceModel, position: Int)
    }


    fun addItem(item: ServiceModel) {
        services.add(item)
        notifyDataSetChanged()
    }

    fun setItemToPosition(service: ServiceModel, itemPosition: Int) {
        services[itemPosition] = service
        notifyItemChanged(itemPosition)
    }

    /**
     * Rebinding from position onward updates the positions stored by rows that moved up. For
     * example, removing 0 from three rows makes the old row 1 report 0.
     */
    fun removeAt(position: Int) {
        services.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, services.size)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(service: ServiceModel, position: Int) {
            itemView.findViewById<VazirTextView>(R.id.textView_title).text = service.getTitle()
            itemView.findViewById<VazirTextView>(R.id.textView_tracerTitle).text = service.getTracer().getTitle()
            // Only the start date is formatted, as year/month/day through TimeServices.
            itemView.findViewById<VazirTextView>(R.id.textView_date).text = TimeServices.isoToJalali(service.getStartedAt(), PersianDateFormat("Y/m/d"))
            itemView.findViewById<VazirTextView>(R.id.textView_type).text = service.getGroup().getName()
            // The remaining amount is cut down by toInt, so 12.7 shows as 12. The text is built as
            // the type name, a fixed label, the number, then the type's value.
            itemView.findViewById<VazirTextView>(R.id.textView_endDate).text = service.getGroup().getType().getName() + " باقیمانده  : " + service.getLeft().toInt() + " " + service.getGroup().getType().getValue()

            itemView.setOnClickListener {
                onListItemClickedListener.onServiceClicked(service, position)
            }

            itemView.setOnLongClickListener {
                onListItemClickedListener.onServiceLongClicked(service, position)
                // Returning true consumes the long press, so the ordinary click listener does not
                // also fire.
                return@setOnLongClickListener true
            }

        }
    }
}
