/*
 * Coordinates the services screen: view events and model callbacks both arrive here. The progress
 * bar is shown before each request and hidden when its result or error comes back. onCreate must
 * run first, because it registers this presenter with the view and the model and starts the first
 * list load. Results from the add and edit screens change single adapter rows instead of reloading
 * the list.
 */
package ir.talrolor.gotracker.Activity.Services

import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.DataModel.ServiceGroupsModel
import ir.talrolor.gotracker.DataModel.ServiceModel
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import okhttp3.ResponseBody

class ServicesPresenter(private val view: ServicesView, private val model: ServicesModel) :
    ServicesView.OnViewActionListener,
    ServicesModel.OnDataFromServerListener,
    ServicesActivity.OnActivityResult {

    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)

        view.progressBarManager(true)
        model.getServices()
    }

    override fun onCommitEditService(viewPosition: Int, service: ServiceModel) {
        model.startEditServiceActivity(viewPosition, service)
    }

    override fun onCommitDeleteService(viewPosition: Int, service: ServiceModel) {
        view.progressBarManager(true)
        // The tracer id and the service id identify the service on the server. viewPosition is
        // passed back so the row can be removed after success.
        model.deleteService(viewPosition, service.tracer.id, service.id)
    }

    override fun onAddService() {
        view.progressBarManager(true)
        model.getServiceGroups()
    }

    override fun onTryAgain() {
        view.progressBarManager(true)
        model.getServices()
    }

    override fun onServicesResponse(data: ArrayList<ServiceModel>) {
        view.progressBarManager(false)
        view.setServicesAdapter(data)
    }

    override fun onDeleteServiceDone(viewPosition: Int) {
        view.deleteSingleRowOfAdapter(viewPosition)
        view.progressBarManager(false)
    }

    override fun onServicesGroups(data: ArrayList<ServiceGroupsModel>) {
        view.progressBarManager(false)
        model.startAddServiceActivity(data)
    }

    override fun onAddServiceResult(service: ServiceModel?) {
        if (service != null)
            view.addSingleRowOfAdapter(service)
    }

    override fun onEditServiceResult(viewPosition: Int?, service: ServiceModel?) {
        // -1 is the default ServicesActivity uses when the result has no position. Those results,
        // like null ones, leave the list unchanged.
        if (service != null && viewPosition != null && viewPosition != -1)
            view.updateSingleRowOfAdapter(service, viewPosition)
    }

    override fun onErrorFromApi(
        errorCode: Int,
        errorBody: ResponseBody?,
        showTryAgainView: Boolean
    ) {
        // Progress is hidden on every failure. The retry view appears only when the model asks for
        // it, which happens for list and group loads but not deletes.
        view.progressBarManager(false)
        if (showTryAgainView) view.showTryAgainView()

        // An errorCode of -1 is shown as the internet error string. Any other code is turned into
        // a message by RetrofitErrorHandler from the code and the body.
        if (errorCode != -1) {
            val errorResponseError = RetrofitErrorHandler(errorCode, errorBody)
            view.showMessage(errorResponseError.message, TopAlert.AlertType.Error)
        } else {
            view.showMessage(R.string.internet_err, TopAlert.AlertType.Error)
        }
    }

    fun onDestroy() {

    }
}
