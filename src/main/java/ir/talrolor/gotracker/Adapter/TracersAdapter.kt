/*
 * Shows tracer cards in a RecyclerView, backed by the list passed to the constructor and held by
 * reference. addItem, setItemToPosition and removeAt change that list and notify the adapter, so
 * those calls keep rows and data in step. bindItems fills each recycled card from its TracerModel:
 * text, visibility, marker icon and a Picasso static-map image. Clicks go to
 * OnListItemClickedListener: expired tracers get only onTracerExpired, while active ones get item,
 * long-click and four button callbacks.
 */
package ir.talrolor.gotracker.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.MapIcon
import ir.talrolor.gotracker.Unit.TimeServices

import java.util.ArrayList

class TracersAdapter(val tracers: ArrayList<TracerModel>,
                     val onListItemClickedListener: OnListItemClickedListener)
    : RecyclerView.Adapter<TracersAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
            = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_card_tracers, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int)
            = holder.bindItems(tracers[position], position)

    override fun getItemCount(): Int = tracers.size

    fun addItem(item: TracerModel) {
        tracers.add(item)
        // Every row is rebound, not just the appended one.
        notifyDataSetChanged()
    }

    /**
     * itemPosition must be in 0 until tracers.size, or the list assignment throws before any
     * notify happens.
     */
    fun setItemToPosition(tracer: TracerModel, itemPosition: Int) {
        tracers[itemPosition] = tracer
        notifyItemChanged(itemPosition)
    }

    fun removeAt(position: Int) {
        tracers.removeAt(position)
        notifyItemRemoved(position)
        // Rows after the removed one shift down, and each rebind refreshes the position that
        // bindItems captures in its click lambdas. Without it, removing row 2 would leave the old
        // row 3 still reporting position 3.
        notifyItemRangeChanged(position, tracers.size)
    }

    inner class ViewHolder (itemView: View):
        RecyclerView.ViewHolder(itemView) {
        /**
         * The position is captured by the listeners below, so it stays valid only until the list
         * changes without a rebind.
         */
        fun bindItems(tracer: TracerModel, position: Int) {
            (itemView.findViewById<VazirTextView>(R.id.textView_title)).text = tracer.title

            (itemView.findViewById<VazirTextView>(R.id.textView_driveName)).text = tracer.driverName

            (itemView.findViewById<VazirTextView>(R.id.textView_serial)).text = tracer.serial

            (itemView.findViewById<VazirTextView>(R.id.textView_expireDate)).text = TimeServices.isoToJalaliJustDate(tracer.expiresAt)

            (itemView.findViewById<VazirTextView>(R.id.textView_simNumber)).text = tracer.simNumber

            // Cards are recycled views: the manufacturer row is shown only when the string is non-empty.
            (itemView.findViewById<LinearLayout>(R.id.linearLayout_manufacturer)).visibility =
                if (tracer.manufacturer.isNotEmpty()) View.VISIBLE else View.GONE
            (itemView.findViewById<VazirTextView>(R.id.textView_manufacturer)).text = tracer.manufacturer

            (itemView.findViewById<VazirTextView>(R.id.textView_remoteControl)).visibility =
                if (tracer.type.code == "m700") View.VISIBLE else View.GONE

            (itemView.findViewById<ImageView>(R.id.imageView_tracerIcon))
                    .setImageResource(
                            MapIcon.getMarkerIcon(tracer.usage.code,
                                    if (tracer.isExpired == 1) "gray" else tracer.dataColor
                            )
                    )

            (itemView.findViewById<VazirTextView>(R.id.textView_noData)).visibility =
                if (tracer.lastLat == null || tracer.lastLng == null) View.VISIBLE
                else View.GONE

            // The map is requested for every card, centred on the last coordinates at zoom 15 and
            // 200x200 pixels. Picasso's fit() waits until the ImageView is measured and then
            // scales the image to its bounds.
            Picasso.get().load("https://maps.googleapis.com/maps/api/staticmap?" +
                    "center=${tracer.lastLat},${tracer.lastLng}&" +
                    "zoom=15&size=200x200&key=YOUR_GOOGLE_MAPS_API_KEY"
            ).fit().into(itemView.findViewById<ImageView>(R.id.imageView_map))

            // Only the value 1 counts as expired. Any other value takes the active branch, and 1
            // also makes the marker icon gray above.
            if (tracer.isExpired == 1) {
                itemView.setOnClickListener {
                    onListItemClickedListener.onTracerExpired()
                }
                // The listeners a recycled view kept from an active tracer are removed.
                itemView.setOnLongClickListener(null)
                listOf(R.id.textView_tracerCharge, R.id.textView_tracerSettings, R.id.textView_remoteControl, R.id.textView_tracerMessages)
                    .forEach { itemView.findViewById<View>(it).setOnClickListener(null) }
            } else {
                itemView.setOnClickListener {
                    onListItemClickedListener.onTracerClicked(tracer, position)
                }

                // Returning true consumes the long press, so the plain click listener does not
                // also fire.
                itemView.setOnLongClickListener {
                    onListItemClickedListener.onTracerLongClicked(tracer, position)
                    true
                }

                (itemView.findViewById<VazirTextView>(R.id.textView_tracerCharge)).setOnClickListener {
                    // Only the SIM number is passed on, not the whole TracerModel.
                    onListItemClickedListener.onTracerChargeClicked(tracer.simNumber)
                }

                (itemView.findViewById<VazirTextView>(R.id.textView_tracerSettings)).setOnClickListener {
                    onListItemClickedListener.onTracerSettingsClicked(tracer)
                }

                (itemView.findViewById<VazirTextView>(R.id.textView_remoteControl)).setOnClickListener {
                    onListItemClickedListener.onRemoteControlClicked(tracer)
                }

                (itemView.findViewById<VazirTextView>(R.id.textView_tracerMessages)).setOnClickListener {
                    onListItemClickedListener.onTracerMessagesClicked(tracer)
                }
            }
        }
    }

    /**
     * The adapter calls these callbacks but does not act on them. What a click does depends
     * entirely on the implementer.
     */
    interface OnListItemClickedListener {
        fun onTracerClicked(tracer: TracerModel, position: Int)

        fun onTracerLongClicked(tracer: TracerModel, position: Int)

        fun onRemoteControlClicked(tracer: TracerModel)

        fun onTracerChargeClicked(simNumber: String)

        fun onTracerSettingsClicked(tracer: TracerModel)

        fun onTracerMessagesClicked(tracer: TracerModel)

        /**
         * Takes no arguments, so the implementer cannot tell which expired tracer was tapped.
         */
        fun onTracerExpired()
    }
}
