/*
 * Does the login screen's work for the presenter: it calls the login and notification-subscribe
 * APIs, turns each reply into a presenter callback, stores the session in Auth and shared
 * preferences, and opens other screens. setPresenter must run before any API reply arrives,
 * because both callbacks use the lateinit presenter. A login reply goes to onLoggedIn. That path
 * then calls initAuth and, if the user chose it, saveLoginResponseInSharedPreference, which reads
 * back what initAuth put into Auth.
 */
package ir.talrolor.gotracker.Activity.Login

import android.app.Activity
import android.content.Intent

import com.google.gson.Gson

import ir.talrolor.gotracker.Activity.About.AboutActivity
import ir.talrolor.gotracker.Activity.ForgetPassword.ForgetPasswordActivity
import ir.talrolor.gotracker.Activity.Main.MainActivity
import ir.talrolor.gotracker.Activity.Register.RegisterActivity
import ir.talrolor.gotracker.DataModel.LoginResponse
import ir.talrolor.gotracker.DataModel.NotificationSubscribeResponse
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper

import okhttp3.ResponseBody

class LoginModel(private val activity: Activity) {
    private lateinit var presenter: LoginPresenter

    fun setPresenter(presenter: LoginPresenter) {
        this.presenter = presenter
    }

    fun login(phoneNumber: String, password: String) {
        val responseInterface: ResponseInterface = object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                // A reply of any other type arrives as null, so initAuth returns false and the
                // presenter shows an invalid-data alert rather than failing on the cast.
                presenter.onLoggedIn(data as? LoginResponse, phoneNumber, password)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
            }
        }
        ApiClients.login(phoneNumber, password, responseInterface)
    }

    fun subscribeNotification() {
        val responseInterface: ResponseInterface = object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                if (data is NotificationSubscribeResponse) {
                    // An empty key is not stored, so any earlier value stays; errors from this
                    // request are ignored.
                    if (data.data.keyMd5.length > 0) {
                        SharedPreferenceHelper.setValue("notification_key_md5", data.data.keyMd5)
                    }
                }
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {}
        }
        ApiClients.subscribeNotification(responseInterface)
    }

    fun startRegisterActivity() {
        val intent = Intent(activity, RegisterActivity::class.java)
        activity.startActivity(intent)
    }

    fun startForgetPasswordActivity() {
        val intent = Intent(activity, ForgetPasswordActivity::class.java)
        activity.startActivity(intent)
    }

    fun startMainActivity() {
        val intent = Intent(activity, MainActivity::class.java)
        activity.startActivity(intent)
        // The login screen is finished, so Back from the main screen does not return here.
        activity.finish()
    }

    fun startAboutActivity() {
        val intent = Intent(activity, AboutActivity::class.java)
        activity.startActivity(intent)
    }

    fun initAuth(loginResponse: LoginResponse?): Boolean {
        // Accepts the reply only when it has a token longer than three characters and profile
        // data; for example, a two-character token returns false and leaves Auth unchanged.
        if (loginResponse != null && loginResponse.token.length > 3 && loginResponse.data != null) {
            Auth.token = loginResponse.token
            Auth.profile = loginResponse.data
            return true
        }
        return false
    }

    fun saveLoginResponseInSharedPreference(phoneNumber: String, password: String) {
        // Reads from Auth, so this must run only after initAuth has returned true.
        SharedPreferenceHelper.setValue("token", Auth.token)
        SharedPreferenceHelper.setValue("profile", Gson().toJson(Auth.profile))
        SharedPreferenceHelper.setValue("phoneNumber", phoneNumber)
        SharedPreferenceHelper.setValue("password", password)
    }

    interface OnDataFromServerListener {
        fun onLoggedIn(loginResponse: LoginResponse?, phoneNumber: String, password: String)
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?)
    }

}
