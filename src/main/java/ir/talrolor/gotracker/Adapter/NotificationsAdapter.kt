/*
 * Shows notification cards in a RecyclerView and sends read and show-on-map taps to the listener
 * passed to the constructor. The adapter keeps the list it was given and changes it in place.
 * Every add, replace, mark or remove call first changes that list, then tells RecyclerView which
 * rows to rebind. ViewHolder.bindItems rewrites each view on every bind and stores the bound
 * position in its click handlers, so those positions are only current until the list changes and
 * the rows are rebound.
 */
package ir.talrolor.gotracker.Adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.DataModel.NotificationsModel
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.TimeServices

class NotificationsAdapter(private val activity: Activity, private var notifications: ArrayList<NotificationsModel>, val onListItemClickedListener: OnListItemClickedListener) : RecyclerView.Adapter<NotificationsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_card_notifications, parent, false)
        return ViewHolder(view)
    }

    /**
     * The list order is the display order. The position passed on here is the one the click
     * handlers will later report back.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val notification = notifications[position]

        holder.bindItems(notification, position)
    }

    override fun getItemCount(): Int {
        return notifications.size
    }


    /**
     * Callbacks from each row. The host decides what to do with them, for example calling
     * markOpened or removeAt with the reported position.
     */
    interface OnListItemClickedListener {
        fun onReadNotification(notification: NotificationsModel, position: Int)
        fun onShowOnMap(notification: NotificationsModel)
    }


    /**
     * notifyDataSetChanged rebinds every row, not only the appended one.
     */
    fun addItem(item: NotificationsModel) {
        notifications.add(item)
        notifyDataSetChanged()
    }

    /**
     * The parameter has the same name as the field, so the field is reached through this. The
     * items are copied into the adapter's own list.
     */
    fun addItems(notifications: ArrayList<NotificationsModel>) {
        this.notifications.addAll(notifications)
        notifyDataSetChanged()
    }

    /**
     * itemPosition must be within 0 until size. The list throws otherwise, and only that one row
     * is rebound.
     */
    fun setItemToPosition(notification: NotificationsModel, itemPosition: Int) {
        notifications[itemPosition] = notification
        notifyItemChanged(itemPosition)
    }

    /**
     * Changes every model in place, then rebinds all rows so each status label switches to the
     * opened text and colour.
     */
    fun markAllOpened() {
        for (item in notifications) {
            item.setOpened(1)
        }
        notifyDataSetChanged()
    }

    /**
     * setOpened changes the model itself. Writing it back to the same index stores the same object
     * again, and notifyItemChanged rebinds that row.
     */
    fun markOpened(itemPosition: Int) {
        val item = notifications[itemPosition]
        item.setOpened(1)
        notifications[itemPosition] = item
        notifyItemChanged(itemPosition)
    }

    /**
     * After a removal the rows behind it move up by one. Rebinding from position onward refreshes
     * the positions stored in their click handlers. For example, after removing 1 from five rows,
     * the old row 2 is rebound as 1.
     */
    fun removeAt(position: Int) {
        notifications.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, notifications.size)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(notification: NotificationsModel, position: Int) {


            // Type 1 gets the location label. Any other non-null type gets the alert label. A
            // missing type, tracer or description empties its text, so a recycled row keeps
            // nothing of the previous notification.
            if (notification.getType() != null) {
                itemView.findViewById<VazirTextView>(R.id.textView_type).text = when (notification.getType()) {
                    1 -> {
                        "موقعیت جغرافیایی"
                    }
                    else -> {
                        "هشدار"
                    }
                }
            } else {
                itemView.findViewById<VazirTextView>(R.id.textView_type).text = ""
            }

            // A null opened flag, or any value other than 1, counts as unread and shows the red
            // text.
            if (notification.isOpened() != null && notification.isOpened() == 1) {
                itemView.findViewById<VazirTextView>(R.id.textView_status).text = "خوانده شده"
                itemView.findViewById<VazirTextView>(R.id.textView_status).setTextColor(ContextCompat.getColor(activity, R.color.colorAccentGreen))
            } else {
                itemView.findViewById<VazirTextView>(R.id.textView_status).text = "خوانده نشده"
                itemView.findViewById<VazirTextView>(R.id.textView_status).setTextColor(ContextCompat.getColor(activity, R.color.colorAccentRed))
            }

            if (notification.getTracer() != null) {
                itemView.findViewById<VazirTextView>(R.id.textView_tracerTitle).text = notification.getTracer().getTitle()
            } else {
                itemView.findViewById<VazirTextView>(R.id.textView_tracerTitle).text = ""
            }
            itemView.findViewById<VazirTextView>(R.id.textView_date).text = TimeServices.spacedIsoToJalali(notification.getCreatedAt())
            if (notification.getDescription() != null) {
                itemView.findViewById<VazirTextView>(R.id.textView_message).text = notification.getDescription()
            } else {
                itemView.findViewById<VazirTextView>(R.id.textView_message).text = ""
            }

            // The map link is shown only when both coordinates exist. Its click listener is still
            // attached even when the link is hidden.
            if (notification.getLat()!=null && notification.getLng()!=null){
                itemView.findViewById<VazirTextView>(R.id.textView_showOnMap).visibility = View.VISIBLE
            }else{
                itemView.findViewById<VazirTextView>(R.id.textView_showOnMap).visibility = View.GONE

            }

            // A new listener replaces the old one on every bind, so a recycled view reports the
            // current notification and position.
            itemView.findViewById<VazirTextView>(R.id.textView_readNotification).setOnClickListener {
                onListItemClickedListener.onReadNotification(notification, position)
            }
            itemView.findViewById<VazirTextView>(R.id.textView_showOnMap).setOnClickListener {
                onListItemClickedListener.onShowOnMap(notification )
            }

        }
    }
}
