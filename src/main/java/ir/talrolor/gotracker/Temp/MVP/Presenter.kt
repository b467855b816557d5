/*
 * Joins View and Model: onCreate registers this presenter with both, and network errors reported
 * by Model are shown as error alerts on the View.
 */
package ir.talrolor.gotracker.Temp.MVP

import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import okhttp3.ResponseBody

class Presenter internal constructor(private val view: View, private val model: Model) : View.OnViewActionListener, Model.OnDataFromServerListener {

    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)
    }

    override fun onSM() {

    }

    /**
     * Hides progress first in both cases. Code -1 shows the generic internet error string; any
     * other code shows the message RetrofitErrorHandler builds from that code and body.
     */
    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?) {
        view.progressBarManager(false)
        if (errorCode != -1) {
            val retrofitErrorHandler = RetrofitErrorHandler(errorCode, errorBody)
            view.showMessage(retrofitErrorHandler.message, TopAlert.AlertType.Error)
        } else {
            view.showMessage(R.string.internet_err, TopAlert.AlertType.Error)
        }
    }

    override fun onSm() {

    }

    fun onDestroy() {

    }

}
