/*
 * A screen view for a notification list with a filter panel: it inflates its layout, fills two
 * filter spinners and sends every user action on to the presenter. Clicks are routed by a
 * ClickedItemType tag stored on each view and read back in onClick. Dates picked in the two
 * Persian date dialogs are kept in fromDate and toDate until a submit sends them with the spinner
 * choices, or clearFilterData resets them. The presenter later calls setNotificationsAdapter to
 * show the first page, then addItemsToRecyclerView and the mark methods to update it.
 */
package ir.talrolor.gotracker.Activity.Notifications

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager

import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.Adapter.NotificationsAdapter
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.DataModel.NotificationsModel
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.FontCache
import ir.hamsaa.persiandatepicker.Listener
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog
import ir.hamsaa.persiandatepicker.util.PersianCalendar

import kotlinx.android.synthetic.main.activity_notifications.view.*

import java.util.Date

class NotificationsView(private val activity: Activity, private val tracers: ArrayList<TracerModel>) : BaseView(activity), View.OnClickListener, NotificationsAdapter.OnListItemClickedListener {
    /**
     * Must be set through setPresenter before any click or list callback.
     */
    private lateinit var presenter: NotificationsPresenter
    /**
     * Stays null until setNotificationsAdapter runs, so the update methods below do nothing before
     * the first page is shown.
     */
    private var notificationsAdapter: NotificationsAdapter? = null
    /**
     * Set only by the date picker callbacks and cleared by clearFilterData; null means no lower
     * bound is sent with the filter.
     */
    private var fromDate: Date? = null
    private var toDate: Date? = null

    init {
        inflate(context, R.layout.activity_notifications, this)

        // Every view given this as its click listener needs a ClickedItemType tag, because onClick
        // casts the tag without a check.
        toolbar.findViewById<ImageView>(R.id.imageView_back).tag = ClickedItemType.BACK
        toolbar.findViewById<VazirTextView>(R.id.textView_right).tag = ClickedItemType.READ_ALL
        linearLayout_tryAgain.tag = ClickedItemType.TRY_AGAIN
        textView_fromDate.tag = ClickedItemType.FROM_DATE
        textView_toDate.tag = ClickedItemType.TO_DATE
        textView_submit_filter.tag = ClickedItemType.SUBMIT_FILTER
        textView_clear_filter.tag = ClickedItemType.CLEAR_FILTER

        toolbar.findViewById<ImageView>(R.id.imageView_back).setOnClickListener(this)
        toolbar.findViewById<VazirTextView>(R.id.textView_right).setOnClickListener(this)
        linearLayout_tryAgain.setOnClickListener(this)
        textView_fromDate.setOnClickListener(this)
        textView_toDate.setOnClickListener(this)
        textView_submit_filter.setOnClickListener(this)
        textView_clear_filter.setOnClickListener(this)

        val notificationTypeList: ArrayList<String> = arrayListOf()
        notificationTypeList.add("\u0647\u0645\u0647")
        notificationTypeList.add("\u0647\u0634\u062f\u0627\u0631")
        notificationTypeList.add("\u0645\u062d\u062f\u0648\u062f\u0647\u200c \u062c\u063a\u0631\u0627\u0641\u06cc\u0627\u06cc\u06cc")

        val notificationTypeAdapter = ArrayAdapter<String>(activity.applicationContext, R.layout.spinner_row_item_blue, notificationTypeList)

        notificationTypeAdapter.setDropDownViewResource(R.layout.spinner_row_dropdown)

        spinner_notificationType.adapter = notificationTypeAdapter

        // Position 0 is an extra entry ahead of the tracers, and the rest keep the order of
        // tracers, so spinner position n maps to tracers[n - 1].
        val tracersList: ArrayList<String> = arrayListOf()
        tracersList.add("\u0647\u0645\u0647")
        tracersList.addAll(tracers.map { it.title })

        val tracersAdapter = ArrayAdapter<String>(activity.applicationContext, R.layout.spinner_row_item_blue
                , tracersList)

        tracersAdapter.setDropDownViewResource(R.layout.spinner_row_dropdown)

        spinner_tracers.adapter = tracersAdapter
    }

    fun setPresenter(presenter: NotificationsPresenter) {
        this.presenter = presenter
    }

    override fun onClick(v: View?) {
        // The cast expects a non-null ClickedItemType, so a null view or an untagged view fails
        // here instead of being ignored.
        val clickedItemType = v?.tag as ClickedItemType

        when (clickedItemType) {
            ClickedItemType.BACK -> activity.onBackPressed()
            ClickedItemType.READ_ALL -> presenter.onReadAllNotifications()
            ClickedItemType.TRY_AGAIN -> presenter.onTryAgain()
            ClickedItemType.FROM_DATE -> this.showFromDatePickerDialog()
            ClickedItemType.TO_DATE -> this.showToDatePickerDialog()
            ClickedItemType.SUBMIT_FILTER -> {
                // Spinner position mapped to the notification type code; "all" means no filter
                val notificationType: Int? = when (spinner_notificationType.selectedItemPosition) {
                    // Positions 1 and 2 are swapped into codes: position 1 sends 2 and position 2
                    // sends 1, while position 0 sends null.
                    1 -> 2
                    2 -> 1
                    else -> null
                }

                val tracerId: Int? = if (spinner_tracers.selectedItemPosition == 0) {
                    null
                } else {
                    // Removes the offset of the extra first entry; for example, position 3 selects
                    // tracers[2].
                    tracers[spinner_tracers.selectedItemPosition - 1].id
                }

                // fromDate and toDate are whatever the dialogs last set, or null if no date was
                // picked since the last clear.
                presenter.onSubmitFilter(notificationType, tracerId, fromDate, toDate)
            }

            ClickedItemType.CLEAR_FILTER -> presenter.onClearFilter()
        }
    }

    override fun onReadNotification(notification: NotificationsModel, position: Int) {
        presenter.onReadNotification(notification, position)
    }

    override fun onShowOnMap(notification: NotificationsModel) {
        presenter.onShowOnMap(notification)
    }

    /**
     * Each call builds a new adapter from the given list and sets a new scroll listener in place
     * of the old one, so items added before are dropped.
     */
    fun setNotificationsAdapter(notifications: ArrayList<NotificationsModel>) {
        linearLayout_tryAgainRoot.visibility = View.GONE
        linearLayout_notificationsRoot.visibility = View.VISIBLE
        cardView.visibility = View.VISIBLE

        notificationsAdapter = NotificationsAdapter(activity, notifications, this)

        rootView.recyclerView.setHasFixedSize(true)
        rootView.recyclerView.layoutManager = LinearLayoutManager(activity)
        rootView.recyclerView.adapter = notificationsAdapter

        rootView.nestedScrollView.setOnScrollChangeListener { scrollView: NestedScrollView, x: Int, y: Int, oldX: Int, oldY: Int ->
            if (scrollView.getChildAt(scrollView.childCount - 1) != null && !this.isLoading()) {
                // For example, with content 3000 px high in a 1200 px viewport, a downward scroll
                // reaching y = 1800 or more asks for more; scrolling up never does, and
                // isLoading() is checked first to skip the request.
                if (y >= scrollView.getChildAt(scrollView.childCount - 1).measuredHeight - scrollView.measuredHeight && y > oldY) {
                    presenter.onLoadMoreNotifications()
                }
            }
        }
    }

    /**
     * Shows the retry panel in place of the list and the filter card; setNotificationsAdapter
     * turns them back.
     */
    fun showTryAgainView() {
        linearLayout_tryAgainRoot.visibility = View.VISIBLE
        linearLayout_notificationsRoot.visibility = View.GONE
        cardView.visibility = View.GONE
    }

    fun addItemsToRecyclerView(notifications: ArrayList<NotificationsModel>) {
        notificationsAdapter?.addItems(notifications)
    }

    fun openAllNotifications() {
        notificationsAdapter?.markAllOpened()
    }

    /**
     * viewPosition is the adapter position that onReadNotification passed to the presenter.
     */
    fun openOneNotifications(viewPosition: Int) {
        notificationsAdapter?.markOpened(viewPosition)
    }

    /**
     * Uses the same dialog setup as showToDatePickerDialog and differs only in the text view and
     * field it writes.
     */
    private fun showFromDatePickerDialog() {
        PersianDatePickerDialog(context)
                .setPositiveButtonString("تایید")
                .setNegativeButton("انصراف")
                .setTodayButton("امروز")
                .setTodayButtonVisible(true)
                .setMinYear(1398)
                .setMaxYear(-1)
                .setInitDate(PersianCalendar())
                .setActionTextColor(Color.BLACK)
                .setTypeFace(FontCache.getTypeface("fonts/vazir.ttf", context))
                .setTitleType(2)
                .setShowInBottomSheet(true)
                .setListener(object : Listener {
                    override fun onDateSelected(persianCalendar: PersianCalendar) {
                        // The label joins the Persian year, month and day with slashes without
                        // padding, while fromDate holds the same moment as a java.util.Date.
                        textView_fromDate.text = "${persianCalendar.persianYear}/${persianCalendar.persianMonth}/${persianCalendar.persianDay}"
                        fromDate = persianCalendar.time
                    }

                    // Dismissing the dialog leaves any earlier choice in place.
                    override fun onDismissed() {}
                })
                .show()
    }

    private fun showToDatePickerDialog() {
        PersianDatePickerDialog(context)
                .setPositiveButtonString("تایید")
                .setNegativeButton("انصراف")
                .setTodayButton("امروز")
                .setTodayButtonVisible(true)
                .setMinYear(1398)
                .setMaxYear(-1)
                .setInitDate(PersianCalendar())
                .setActionTextColor(Color.BLACK)
                .setTypeFace(FontCache.getTypeface("fonts/vazir.ttf", context))
                .setTitleType(2)
                .setShowInBottomSheet(true)
                .setListener(object : Listener {
                    override fun onDateSelected(persianCalendar: PersianCalendar) {
                        textView_toDate.text = "${persianCalendar.persianYear}/${persianCalendar.persianMonth}/${persianCalendar.persianDay}"
                        toDate = persianCalendar.time
                    }

                    override fun onDismissed() {}
                })
                .show()
    }

    /**
     * Resets only the inputs on this view; reloading the list is left to the caller, such as the
     * presenter after onClearFilter.
     */
    fun clearFilterData() {
        spinner_notificationType.setSelection(0)
        spinner_tracers.setSelection(0)
        textView_fromDate.text = ""
        textView_toDate.text = ""

        fromDate = null
        toDate = null
    }

    /**
     * Values stored as view tags in init and read back in onClick to choose the action.
     */
    private enum class ClickedItemType {
        BACK, TRY_AGAIN, READ_ALL, FROM_DATE, TO_DATE, SUBMIT_FILTER, CLEAR_FILTER
    }

    /**
     * Callbacks this view raises. onLoadMoreNotifications comes from the scroll listener, and the
     * rest come from clicks or adapter callbacks.
     */
    interface OnViewActionListener {
        fun onReadAllNotifications()
        fun onTryAgain()
        fun onLoadMoreNotifications()
        fun onReadNotification(notification: NotificationsModel, position: Int)
        fun onSubmitFilter(notificationType: Int?, tracerId: Int?, fromDate: Date?, toDate: Date?)
        fun onClearFilter()
        fun onShowOnMap(notification: NotificationsModel)
    }
}
