/*
 * Carries out the register screen's side effects. It calls the registration and notification APIs,
 * puts the returned token and profile into Auth and shared preferences, and opens the main screen.
 * Each API call gets an anonymous ResponseInterface whose callbacks forward to the presenter, so
 * setPresenter must run before register. The presenter sets the order of calls: initAuth first,
 * then saveLoginResponseInSharedPreference, which reads back from Auth, then startMainActivity and
 * subscribeNotification.
 */
package ir.talrolor.gotracker.Activity.Register

import android.app.Activity
import android.content.Intent

import com.google.gson.Gson

import ir.talrolor.gotracker.Activity.Main.MainActivity
import ir.talrolor.gotracker.DataModel.LoginResponse
import ir.talrolor.gotracker.DataModel.NotificationSubscribeResponse
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper

import okhttp3.ResponseBody

class RegisterModel(private val activity: Activity) {
    /**
     * This is lateinit and is filled by setPresenter; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: RegisterPresenter


    fun setPresenter(presenter: RegisterPresenter) {
        this.presenter = presenter
    }


    fun register(phoneNumber: String, password: String, name: String, meliCode: String)
    {
        val responseInterface = object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                // The phone number and password are captured from the call so the presenter can
                // save them after success. Data of any other type becomes null through as?, which
                // initAuth then rejects.
                presenter.onRegistered(data as? LoginResponse, phoneNumber, password)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
            }
        }


        ApiClients.register(phoneNumber, password, name, meliCode, responseInterface)
    }

    fun subscribeNotification() {
        val responseInterface = object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                val response = data as? NotificationSubscribeResponse
                // Only a non-empty key is stored; on error nothing is written.
                if(response != null && response.data.keyMd5.isNotEmpty())
                    SharedPreferenceHelper.setValue("notification_key_md5", response.data.keyMd5)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) { }
        }

        ApiClients.subscribeNotification(responseInterface)
    }


    fun startMainActivity()
    {
        val intent = Intent(activity, MainActivity::class.java)
        activity .startActivity(intent)
        // Finishing the register screen keeps it off the back stack once the main screen opens.
        activity.finish()
    }


    fun initAuth(loginResponse: LoginResponse?): Boolean
    {
        // Accepts only a non-null response with non-null data and a token longer than three
        // characters. For example, the token "abc" has length 3 and returns false. Auth is changed
        // only when the result is true.
        if(loginResponse != null && loginResponse.token.length > 3 && loginResponse.data != null)
        {
            Auth.token = loginResponse.token
            Auth.profile = loginResponse.data
            return true
        }
        else
            return false
    }


    fun saveLoginResponseInSharedPreference(phoneNumber: String, password: String)
    {
        // This reads from Auth, so it is valid only after initAuth has returned true. The profile
        // is stored as Gson JSON.
        SharedPreferenceHelper.setValue("token", Auth.token)

        val json = Gson().toJson(Auth.profile)
        SharedPreferenceHelper.setValue("profile", json)

        SharedPreferenceHelper.setValue("phoneNumber", phoneNumber)
        SharedPreferenceHelper.setValue("password", password)
    }


    fun finishActivity() {
        activity.finish()
    }

    /**
     * Implemented by RegisterPresenter, which receives the callbacks from register.
     */
    interface OnDataFromServerListener
    {
        fun onRegistered(loginResponse: LoginResponse?, phoneNumber: String, password: String)
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?)
    }
}
