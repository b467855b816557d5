/*
 * Drives the notifications screen: it takes view actions, asks the model for data and pushes
 * results back to the view. It keeps the paging position and the active filter. Every filter
 * change or retry reloads from page 1 with the current filter, and page and lastPage come only
 * from server responses. Each request shows the progress bar, and each success or error callback
 * hides it.
 */
package ir.talrolor.gotracker.Activity.Notifications

import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.DataModel.NotificationsResponse
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import ir.talrolor.gotracker.Unit.TimeServices

import java.util.Date

import okhttp3.ResponseBody

class NotificationsPresenter(
    private val view: NotificationsView,
    private val model: NotificationsModel
) :
    NotificationsView.OnViewActionListener, NotificationsModel.OnDataFromServerListener {

    /**
     * Page of the last loaded response; onGetNotifications sets it, not the sending of a request.
     */
    var page = 1
    var lastPage = 1
    var notificationType: Int? = null
    var tracerId: Int? = null
    var fromDate: String? = null
    var toDate: String? = null


    /**
     * Both setPresenter calls come before the first request, so its callback has a target.
     */
    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)
        view.progressBarManager(true)
        model.getNotifications(page, notificationType, tracerId, fromDate, toDate)
    }

    fun onDestroy() {

    }

    override fun onTryAgain() {
        view.progressBarManager(true)
        // Always page 1 with the stored filter, so the response replaces the adapter contents.
        model.getNotifications(1, notificationType, tracerId, fromDate, toDate)
    }

    override fun onLoadMoreNotifications() {
        // Stops at the last page: with page 2 and lastPage 3 it asks for page 3, and with page 3
        // and lastPage 3 it does nothing.
        if (page < lastPage) {
            view.progressBarManager(true)
            model.getNotifications(page + 1, notificationType, tracerId, fromDate, toDate)
        }
    }

    override fun onReadAllNotifications() {
        view.progressBarManager(true)
        model.openAllNotifications()
    }

    override fun onReadNotification(notification: ir.talrolor.gotracker.DataModel.NotificationsModel, position: Int) {
        view.progressBarManager(true)
        model.openOneNotifications(notification.id, position)
    }

    override fun onShowOnMap(notification: ir.talrolor.gotracker.DataModel.NotificationsModel) {
        // A notification that lacks either coordinate is ignored without any message.
        if (notification.lat != null && notification.lng != null) {
            model.startShareLocationIntent(notification.lat, notification.lng)
        }
    }

    override fun onSubmitFilter(
        notificationType: Int?,
        tracerId: Int?,
        fromDate: Date?,
        toDate: Date?
    ) {
        // A from date with no to date, or a from day after the to day, is rejected. A to date
        // alone is allowed, and the same day passes whatever time of day each picker kept.
        if (fromDate != null && toDate == null || (fromDate != null && toDate != null &&
                TimeServices.dateToIsoJustDate(fromDate) > TimeServices.dateToIsoJustDate(toDate))
        ) {
            view.showMessage(R.string.filter_date_period_error, TopAlert.AlertType.Warning)
        } else {
            this.notificationType = notificationType
            this.tracerId = tracerId
            // Dates are stored as strings widened to whole days, from midnight of the from day to
            // 23:59:59 of the to day, so the server filter includes both end days.
            this.fromDate =
                if (fromDate == null) null else TimeServices.dateToIsoJustDate(fromDate) + " 00:00:00"
            this.toDate =
                if (toDate == null) null else TimeServices.dateToIsoJustDate(toDate) + " 23:59:59"
            onTryAgain()
        }
    }

    override fun onClearFilter() {
        view.clearFilterData()
        tracerId = null
        notificationType = null
        fromDate = null
        toDate = null
        onTryAgain()
    }

    override fun onGetNotifications(notificationsResponse: NotificationsResponse?) {
        view.progressBarManager(false)
        // A null response only hides the progress bar and leaves the list and paging state
        // unchanged.
        notificationsResponse?.let {
            lastPage = it.lastPage
            page = it.page
            // Page 1 replaces the list, as after a retry or filter change; later pages are
            // appended.
            if (page == 1) {
                view.setNotificationsAdapter(it.data)
            } else {
                view.addItemsToRecyclerView(it.data)
            }
        }
    }

    override fun onOpenAllNotifications() {
        view.progressBarManager(false)
        view.openAllNotifications()
    }

    override fun onOpenOneNotifications(viewPosition: Int) {
        view.progressBarManager(false)
        view.openOneNotifications(viewPosition)
    }

    override fun onErrorFromApi(
        errorCode: Int,
        errorBody: ResponseBody?,
        showTryAgainView: Boolean
    ) {
        view.progressBarManager(false)
        if (showTryAgainView) view.showTryAgainView()
        // A code of -1 gets the fixed internet error text; any other code shows the message
        // RetrofitErrorHandler builds from the code and body.
        if (errorCode != -1) {
            view.showMessage(
                RetrofitErrorHandler(
                    errorCode = errorCode,
                    errorBody = errorBody
                ).message,
                TopAlert.AlertType.Error
            )
        } else {
            view.showMessage(R.string.internet_err, TopAlert.AlertType.Error)
        }
    }

}
