/*
 * Carries out the network calls and screen navigation for the services screen and reports each
 * outcome back to the presenter. Each request goes through ApiClients with an anonymous
 * ResponseInterface whose success and error callbacks call the matching presenter method. For that
 * reason setPresenter must be called before any request. The add and edit screens are opened for
 * result through the owning activity, whose onActivityResult routes their replies by the same
 * request codes.
 */
package ir.talrolor.gotracker.Activity.Services

import android.app.Activity
import android.content.Intent
import ir.talrolor.gotracker.Activity.Services.AddService.AddServiceActivity
import ir.talrolor.gotracker.Activity.Services.EditService.EditServiceActivity
import ir.talrolor.gotracker.DataModel.ServiceGroupsModel
import ir.talrolor.gotracker.DataModel.ServiceGroupsResponse
import ir.talrolor.gotracker.DataModel.ServiceModel
import ir.talrolor.gotracker.DataModel.ServicesResponse
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import okhttp3.ResponseBody

class ServicesModel(private val activity: Activity, val tracers: ArrayList<TracerModel>) {

    /**
     * Set by setPresenter. It is lateinit, so a callback that reaches it before it is set throws.
     */
    private lateinit var presenter: ServicesPresenter

    /**
     * The presenter implements these to receive server results. The Boolean on errors decides
     * whether the retry view appears.
     */
    interface OnDataFromServerListener {
        fun onServicesResponse(data: ArrayList<ServiceModel>)
        fun onDeleteServiceDone(viewPosition: Int)
        fun onServicesGroups(data: ArrayList<ServiceGroupsModel>)
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?, showTryAgainView: Boolean)
    }

    fun setPresenter(presenter: ServicesPresenter) {
        this.presenter = presenter
    }

    fun getServices() {
        ApiClients.getServices(object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                val response = data as? ServicesResponse
                presenter.onServicesResponse(response!!.data)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody, true)
            }
        })
    }

    /**
     * viewPosition is not sent to the server. It travels through the success callback so the
     * presenter can remove that adapter row once deletion succeeds.
     */
    fun deleteService(viewPosition: Int, tracerId: Int, serviceId: Int) {
        ApiClients.deleteService(tracerId, serviceId, object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                presenter.onDeleteServiceDone(viewPosition)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                // Delete failures pass false, so the presenter shows only the error message and
                // the list already loaded stays in place.
                presenter.onErrorFromApi(errorCode, errorBody, false)
            }
        })
    }

    /**
     * Called when the user adds a service. On success the presenter passes the groups straight to
     * startAddServiceActivity.
     */
    fun getServiceGroups() {
        ApiClients.getServiceGroups(object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                val response = data as? ServiceGroupsResponse
                presenter.onServicesGroups(response!!.data)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody, true)
            }
        })
    }

    /**
     * Passes on both the tracer list this screen received and the fetched groups. ServicesActivity
     * checks for 1905 to handle the add result.
     */
    fun startAddServiceActivity(data: ArrayList<ServiceGroupsModel>) {
        val intent = Intent(this.activity, AddServiceActivity::class.java)
        intent.putExtra("tracers", tracers)
        intent.putExtra("servicesGroups", data)
        activity.startActivityForResult(intent, 1905)
    }

    /**
     * ServicesActivity reads "viewPosition" back from the result data under request code 1906 and
     * uses it to update the matching row.
     */
    fun startEditServiceActivity(viewPosition: Int, service: ServiceModel) {
        val intent = Intent(this.activity, EditServiceActivity::class.java)
        intent.putExtra("service", service)
        intent.putExtra("viewPosition", viewPosition)
        activity.startActivityForResult(intent, 1906)
    }

    fun finishActivity() {
        activity.finish()
    }
}
