/*
 * The screen's data side: it starts the sm network call and can close the host activity, handing
 * results back to the presenter stored by setPresenter.
 */
package ir.talrolor.gotracker.Temp.MVP

import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import okhttp3.ResponseBody

class Model(private val activity: Activity) {

    private lateinit var presenter: Presenter

    fun setPresenter(presenter: Presenter) {
        this.presenter = presenter
    }

    fun finishActivity() {
        activity.finish()
    }

    /**
     * The callback reads the lateinit presenter, so setPresenter must have run before a response
     * arrives or the access throws. Success goes to onSM, and any error code and body go to
     * onErrorFromApi unchanged.
     */
    fun sm() {
        val responseInterface = object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                presenter.onSM()
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
            }
        }
        ApiClients.sm(responseInterface)
    }

    /**
     * Presenter implements this, and the callbacks report server results through it.
     */
    interface OnDataFromServerListener {
        fun onSM()

        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?)
    }

}
