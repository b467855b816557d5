/*
 * Sends the two password recovery requests through ApiClients and reports each outcome back to the
 * presenter: first a code request for a phone number, then a reset with that number, the new
 * password and the received code. setPresenter must be called before any response arrives, because
 * the listeners read the lateinit presenter.
 */
package ir.talrolor.gotracker.Activity.ForgetPassword

import android.app.Activity
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import okhttp3.ResponseBody

class ForgetPasswordModel(private val activity: Activity) {


    private lateinit var presenter: ForgetPasswordPresenter

    fun setPresenter(presenter: ForgetPasswordPresenter) {
        this.presenter = presenter
    }

    fun forgetPassword(phoneNumber : String){

        val responseListener = object : ResponseInterface {
            override
            // The response data is ignored; any success just moves the flow on.
            fun onSuccess(data: Any?) {
                presenter.onForgetPasswordDone()
            }
            override
            fun onError(errorCode : Int , errorBody : ResponseBody?){
                presenter.onErrorFromApi(errorCode , errorBody)
            }
        }

        ApiClients.forgetPassword(phoneNumber , responseListener)
    }

    fun resetPassword(phoneNumber : String , password : String , smsCode : String){

        val responseListener = object : ResponseInterface {
            override
            fun onSuccess(data: Any?) {
                presenter.onResetPasswordDone()
            }
            override
            // Both requests route errors the same way, passing the code and the possibly null body
            // through unchanged.
            fun onError(errorCode : Int , errorBody : ResponseBody?){
                presenter.onErrorFromApi(errorCode , errorBody)
            }
        }

        ApiClients.resetPassword(phoneNumber , password , smsCode , responseListener)
    }


    fun finishActivity() {
        activity.finish()
    }

    /**
     * These are the callbacks the presenter implements, which the listeners above invoke on
     * success or error.
     */
    interface OnDataFromServerListener {
        fun onForgetPasswordDone()
        fun onResetPasswordDone()
        fun onErrorFromApi(errorCode : Int , errorBody : ResponseBody?)
    }

}
