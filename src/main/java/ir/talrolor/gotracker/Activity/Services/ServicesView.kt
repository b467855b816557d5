/*
 * Shows the list of periodic services and routes user actions to a ServicesPresenter. Clicks on
 * the back icon, the retry area and the add icon are told apart by enum tags set in the
 * constructor, while row clicks and long clicks come from ServicesAdapter callbacks.
 * setServicesAdapter must run before the single-row add, update and delete methods, which do
 * nothing while no adapter exists. setServicesAdapter and showTryAgainView switch between the list
 * and the retry layout.
 */
package ir.talrolor.gotracker.Activity.Services

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.Adapter.ServicesAdapter
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.DataModel.ServiceModel
import ir.talrolor.gotracker.R
import java.util.ArrayList

class ServicesView : BaseView, View.OnClickListener, ServicesAdapter.OnListItemClickedListener
{
    private val activity : Activity
    // Must be set through setPresenter before any click, or the click handlers throw.
    private lateinit var presenter : ServicesPresenter
    // Stays null until setServicesAdapter runs, and each later call replaces it with a new
    // adapter.
    private var servicesAdapter : ServicesAdapter? = null
    // Stored as view tags so that one onClick can tell the three clickable views apart.
    private enum class ClickedItemType
    {
        BACK, TRY_AGAIN, ADD
    }

    constructor(activity : Activity) : super(activity)
    {
        this.activity = activity
        // The layout must be inflated into this view before the findViewById lookups below, or
        // they find nothing.
        LinearLayout.inflate(context, R.layout.activity_services, this)

        val toolbar = findViewById<View>(R.id.toolbar)
        val titleView : VazirTextView = toolbar.findViewById(R.id.textView_title)
        titleView.text = "سرویس های دوره ای"
        val backView : ImageView = toolbar.findViewById(R.id.imageView_back)
        backView.tag = ClickedItemType.BACK
        val tryAgainLayout : LinearLayout = findViewById(R.id.linearLayout_tryAgain)
        tryAgainLayout.tag = ClickedItemType.TRY_AGAIN
        val addView = findViewById<ImageView>(R.id.imageView_addService)
        addView.tag = ClickedItemType.ADD

        backView.setOnClickListener(this)
        tryAgainLayout.setOnClickListener(this)
        addView.setOnClickListener(this)
    }

    fun setPresenter(presenter : ServicesPresenter)
    {
        this.presenter = presenter
    }

    override fun onClick(v: View?)
    {
        // Only the three views tagged in the constructor are registered with this listener, so the
        // cast expects one of those tags.
        val type = v?.tag as ClickedItemType
        when(type)
        {
            ClickedItemType.BACK ->
            {
                activity.onBackPressed()
            }
            ClickedItemType.TRY_AGAIN ->
            {
                presenter.onTryAgain()
            }
            ClickedItemType.ADD ->
            {
                presenter.onAddService()
            }
        }
    }

    // The adapter's row position is forwarded unchanged, together with the clicked model.
    override fun onServiceClicked(service: ServiceModel, position: Int)
    {
        // edit action
        presenter.onCommitEditService(position, service)
    }

    // Deletion is not sent to the presenter here. It happens only after the user confirms in the
    // dialog.
    override fun onServiceLongClicked(service: ServiceModel, position: Int)
    {
        showDeleteDialog(service, position)
    }

    // Hides the retry layout and shows the list and the add icon, the reverse of showTryAgainView,
    // then attaches a new adapter built on the given list.
    fun setServicesAdapter(services : ArrayList<ServiceModel>)
    {
        findViewById<LinearLayout>(R.id.linearLayout_tryAgainRoot).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linearLayout_servicesRoot).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.imageView_addService).visibility = View.VISIBLE
        servicesAdapter = ServicesAdapter(services, this)
        this.rootView.findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        this.rootView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        this.rootView.findViewById<RecyclerView>(R.id.recyclerView).adapter = servicesAdapter
    }

    fun addSingleRowOfAdapter(service : ServiceModel?)
    {
        // Calls made before setServicesAdapter, or with a null service, are ignored.
        if(service != null && servicesAdapter != null)
        {
            servicesAdapter!!.addItem(service)
        }
    }

    fun updateSingleRowOfAdapter(service : ServiceModel?, viewPosition : Int)
    {
        if(service != null && servicesAdapter != null)
        {
            servicesAdapter!!.setItemToPosition(service, viewPosition)
        }
    }

    fun deleteSingleRowOfAdapter(viewPosition: Int)
    {
        if(servicesAdapter != null)
        {
            servicesAdapter!!.removeAt(viewPosition)
        }
    }

    // Four touch targets are wired. Three of them only close the dialog. Only the submit text also
    // tells the presenter to delete, using the row position captured when the long click happened.
    private fun showDeleteDialog(service : ServiceModel, position : Int)
    {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_delete_service)
        // The window is sized to full width and content height. It is set after setContentView so
        // it applies to the dialog's window.
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        dialog.findViewById<LinearLayout>(R.id.linearLayout_left).setOnClickListener(
                {
                    dialog.cancel()
                })

        dialog.findViewById<LinearLayout>(R.id.linearLayout_right).setOnClickListener(
                {
                    dialog.cancel()
                })

        dialog.findViewById<VazirTextView>(R.id.textView_cancel).setOnClickListener(
                {
                    dialog.cancel()
                })

        dialog.findViewById<VazirTextView>(R.id.textView_submit).setOnClickListener(
                {
                    // The dialog is closed before the presenter is notified.
                    dialog.cancel()
                    presenter.onCommitDeleteService(position, service)
                })

        dialog.show()
    }

    // Also hides the add icon, so no service can be added while the list is hidden.
    fun showTryAgainView()
    {
        findViewById<LinearLayout>(R.id.linearLayout_tryAgainRoot).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.linearLayout_servicesRoot).visibility = View.GONE
        findViewById<ImageView>(R.id.imageView_addService).visibility = View.GONE
    }

    // Each method here has a matching call on the presenter in the handlers above: retry, add,
    // edit on row click, and delete after confirmation.
    interface OnViewActionListener
    {
        fun onTryAgain()
        fun onAddService()
        fun onCommitEditService(viewPosition: Int, service: ServiceModel)
        fun onCommitDeleteService(viewPosition: Int, service: ServiceModel)
    }
}
