package ir.talrolor.gotracker.Temp.MVP

import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import okhttp3.ResponseBody

class Model(private val activity: Activity) {

    /**
     * Set through setPresenter, which Presenter.onCreate calls; reading it earlier throws.
     */
    private lateinit var presenter: Presenter

    fun setPresenter(presenter: Presenter) {
        this.presenter = presenter
    }

    fun finishActivity() {
        activity.finish()
    }

    fun sm() {
        val call = object : ResponseInterface {
            override fun onSuccess(`object`: Any?) {
                presenter.onSM()
            }

            override fun onError(code: Int, body: ResponseBody?) {
                presenter.onErrorFromApi(code, body)
            }
        }
        ApiClients.sm(call)
    }

    /**
     * Presenter implements this, and the callbacks report server results through it.
     */
    interface OnDataFromServerListener {
        fun onSM()

        fun onErrorFromApi(error_number: Int, errorBody: ResponseBody?)
    }

}
