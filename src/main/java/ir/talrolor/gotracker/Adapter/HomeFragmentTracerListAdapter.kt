/*
 * Shows the tracers in a list, one freshly inflated row per tracer, with its name and two icons
 * that mark it active or inactive. Tapping a row flips `isActive` in the list that was passed in,
 * so the caller's objects change too. It then redraws the row's icons and tells `MainView` to show
 * or hide that tracer's marker. Last, it saves the new flag through `SharedPreferenceHelper`,
 * keyed by the tracer id.
 */
package ir.talrolor.gotracker.Adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView

import ir.talrolor.gotracker.Activity.Main.MainView
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.DataModel.HomeTracerListModel
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper

import java.util.ArrayList

class HomeFragmentTracerListAdapter(
    activity: Activity,
    private val mainView: MainView,
    private val tracerItems: ArrayList<HomeTracerListModel>
) : BaseAdapter() {
    private val inflater: LayoutInflater = LayoutInflater.from(activity.applicationContext)

    override fun getCount(): Int {
        return tracerItems.size
    }

    /**
     * No item object or stable id is exposed, so rows are reached only by position into
     * `tracerItems`.
     */
    override fun getItem(i: Int): Any? = null

    override fun getItemId(i: Int) = 0L

    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {

        // Every call inflates a new row and ignores `convertView`, so the click listener below
        // captures this exact view and position.
        val view=inflater.inflate(R.layout.row_main_tracers_list, null)

        val textTracerName: VazirTextView = view.findViewById(R.id.textView_title)
        textTracerName.text = tracerItems[position].name
        // Both images are set in each branch, so the row always matches the model's current flag.
        if (tracerItems[position].isActive){
            view.findViewById<ImageView>(R.id.imageView_status).setImageResource(R.drawable.icon_connected)
            view.findViewById<ImageView>(R.id.imageView_selected).setImageResource(R.drawable.icon_checked)
        }else{
            view.findViewById<ImageView>(R.id.imageView_status).setImageResource(R.drawable.icon_disable)
            view.findViewById<ImageView>(R.id.imageView_selected).setImageResource(R.drawable.icon_uncheck)
        }

        // Toggles the tracer, updates its map marker and persists the state under the tracer id
        view.findViewById<FrameLayout>(R.id.frameLayout_root).setOnClickListener {
            // The flag is flipped in the shared model itself: an inactive tracer that is tapped
            // becomes active and gets the connected and checked icons.
            tracerItems[position].isActive=!tracerItems[position].isActive
            if (tracerItems[position].isActive){
                view.findViewById<ImageView>(R.id.imageView_status).setImageResource(R.drawable.icon_connected)
                 view.findViewById<ImageView>(R.id.imageView_selected).setImageResource(R.drawable.icon_checked)
            }else{
                view.findViewById<ImageView>(R.id.imageView_status).setImageResource(R.drawable.icon_disable)
                view.findViewById<ImageView>(R.id.imageView_selected).setImageResource(R.drawable.icon_uncheck)
            }
            // Rebuilds the list's rows from the updated models.
            notifyDataSetChanged()
            // The id must be non-null here, or `!!` throws before the state is saved.
            mainView.updateMarkerVisibility(tracerItems[position].id!!,tracerItems[position].isActive)
            // The key is the id as text, so tracer id 7 stores its Boolean under "7".
            SharedPreferenceHelper.setValue("${tracerItems[position].id}", tracerItems[position].isActive)
        }

        return view
    }
}
