/*
 * A `ListView` adapter that shows map entries as rows, each with a title and two icons chosen by
 * the entry's `status`. A row's child views are looked up once, kept in a `ViewHolder` stored in
 * the view's tag, and reused when the list hands back a recycled row. `update` swaps in a whole
 * new list and refreshes the display.
 */
package ir.talrolor.gotracker.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import ir.talrolor.gotracker.DataModel.MapItemModel
import ir.talrolor.gotracker.R

import java.util.ArrayList

/**
 * `items` is a `var` so that `update` can replace the list.
 */
class MapsListAdapter(private var items: ArrayList<MapItemModel>) : BaseAdapter() {
    override fun getItem(i: Int): MapItemModel {
        return items[i]
    }

    /**
     * The id is just the position, so after `update` the same id may refer to a different map.
     */
    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getCount(): Int {
        return items.size
    }
    /**
     * Holds the row's three child views so a recycled row needs no new lookups.
     */
    private class ViewHolder(row: View?) {
        var title: TextView? = null
        var selected: ImageView? = null
        var status: ImageView? = null

        init {
            title = row?.findViewById(R.id.textView_mapTitle)
            selected = row?.findViewById(R.id.imageView_selected)
            status = row?.findViewById(R.id.imageView_status)
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View?
        val viewHolder: ViewHolder
        // New rows are created here and get their holder in the tag; a recycled row reads its
        // holder back from the tag, which works because every row comes from this branch.
        if (convertView == null) {
            val layoutInflater = LayoutInflater.from(parent.context)
            view = layoutInflater.inflate(R.layout.row_main_maps_list, parent, false)
            viewHolder = ViewHolder(view)
            view?.tag = viewHolder
        } else {
            view = convertView
            viewHolder = view.tag as ViewHolder
        }
        val mapItem = items[position]
        viewHolder.title?.text = mapItem.title
        // A `status` of true shows the selected and connected icons, false shows unselected and
        // disconnected; both images are set each time, so a recycled row keeps no old icon.
        if (mapItem.status){
            viewHolder.selected?.setImageResource(R.drawable.icon_selected)
            viewHolder.status?.setImageResource(R.drawable.icon_connected)
        }else{
            viewHolder.selected?.setImageResource(R.drawable.icon_unselected)
            viewHolder.status?.setImageResource(R.drawable.icon_disconnected)
        }
        return view as View
    }
    // One view type: getView sets every field of the row, so any row may be recycled for any
    // position, and the count the list reads once holds for an empty or a longer list too
    override fun getViewTypeCount(): Int {
        return 1
    }
    override fun getItemViewType(position: Int): Int {
        return 0
    }
    /**
     * The list is stored by reference, not copied; later changes to `newItems` appear only after
     * another notification.
     */
    fun update(newItems: ArrayList<MapItemModel>) {
        items = newItems
        notifyDataSetChanged()
    }
}
