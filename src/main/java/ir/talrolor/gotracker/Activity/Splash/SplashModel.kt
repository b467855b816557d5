/*
 * Carries out the splash screen's network calls, stored-session reads and navigation for the
 * presenter. init, getProfile and login call ApiClients and pass each result back to the presenter
 * cast to its response type; a failed cast arrives as null. initAuth copies a valid login response
 * into Auth, and the save methods then persist Auth's token and profile as JSON through
 * SharedPreferenceHelper. Each start method launches the next screen and finishes this one, while
 * logout clears stored data and restarts at login in a fresh task.
 */
package ir.talrolor.gotracker.Activity.Splash

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.google.gson.Gson

import ir.talrolor.gotracker.Activity.FingerPrint.FingerPrintActivity
import ir.talrolor.gotracker.Activity.Login.LoginActivity
import ir.talrolor.gotracker.Activity.Main.MainActivity
import ir.talrolor.gotracker.DataModel.InitResponse
import ir.talrolor.gotracker.DataModel.LoginModel
import ir.talrolor.gotracker.DataModel.LoginResponse
import ir.talrolor.gotracker.DataModel.ProfileResponse
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper

import okhttp3.ResponseBody

class SplashModel(private val activity: Activity) {

    private lateinit var presenter: SplashPresenter

    /**
     * Server results reach the presenter through this interface.
     */
    interface OnDataFromServerListener {
        fun onInit(initResponse: InitResponse?)
        fun onGetProfile(profileResponse: ProfileResponse?)
        /**
         * isGetProfileCalled defaults to false. Only getProfile's error path passes true, which
         * lets the presenter tell a profile failure apart from an init or login failure.
         */
        fun onErrorFromApi(
            errorCode: Int,
            errorBody: ResponseBody?,
            isGetProfileCalled: Boolean = false
        )

        fun onLoggedIn(loginResponse: LoginResponse?)
    }

    fun setPresenter(presenter: SplashPresenter) {
        this.presenter = presenter
    }

    fun init() {
        ApiClients.init(object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                presenter.onInit(data as? InitResponse)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
            }
        })
    }

    fun getProfile() {
        ApiClients.getProfile(object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                presenter.onGetProfile(data as? ProfileResponse)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody, true)
            }
        })
    }

    fun login(phoneNumber: String, password: String) {
        ApiClients.login(phoneNumber, password, object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                presenter.onLoggedIn(data as? LoginResponse)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
            }
        })
    }

    /**
     * The result is ignored; only logout calls this.
     */
    private fun unsubscribeNotification(notificationKeyMd5: String) {
        ApiClients.unsubscribeNotification(
            notificationKeyMd5,
            object : ResponseInterface {
                override fun onSuccess(data: Any?) {}

                override fun onError(errorCode: Int, errorBody: ResponseBody?) {}
            }
        )
    }

    /**
     * Accepts a response only when it is non-null, its token is longer than 3 characters and its
     * data is non-null. A token "abcd" with data sets Auth and returns true, while "abc" returns
     * false and leaves Auth unchanged.
     */
    fun initAuth(loginResponse: LoginResponse?): Boolean {
        loginResponse?.let {
            if (loginResponse.token.length > 3 && loginResponse.data != null) {
                Auth.token = loginResponse.token
                Auth.profile = loginResponse.data
                return true
            }
        }
        return false
    }

    /**
     * Written by saveLoginResponseInSharedPreference.
     */
    fun getAccessTokenFromSharedPreferences(): String {
        return SharedPreferenceHelper.getString("token")
    }

    /**
     * Rebuilds the profile from the JSON that saveProfileInSharedPreference or
     * saveLoginResponseInSharedPreference wrote.
     */
    fun getProfileFromSharedPreferences(): LoginModel? {
        return Gson().fromJson(
            SharedPreferenceHelper.getString("profile"),
            LoginModel::class.java
        )
    }

    fun getPinFromSharedPreferences(): String {
        return SharedPreferenceHelper.getString("pin", "-1")
    }

    private fun getNotificationKeyMd5FromSharedPreferences(): String {
        return SharedPreferenceHelper.getString("notification_key_md5", "")
    }

    fun getPhoneNumberFromSharedPreferences(): String {
        return SharedPreferenceHelper.getString("phoneNumber", "")
    }

    fun getPasswordFromSharedPreferences(): String {
        return SharedPreferenceHelper.getString("password", "")
    }

    /**
     * Serializes whatever Auth.profile currently holds, so Auth must be filled first, for example
     * by initAuth.
     */
    fun saveProfileInSharedPreference() {
        SharedPreferenceHelper.setValue("profile", Gson().toJson(Auth.profile))
    }

    fun saveLoginResponseInSharedPreference() {
        SharedPreferenceHelper.setValue("token", Auth.token)
        SharedPreferenceHelper.setValue("profile", Gson().toJson(Auth.profile))
    }

    /**
     * Opens the URL with ACTION_VIEW, so whichever app resolves it handles the link, then finishes
     * the splash screen.
     */
    fun startUpdateLinkIntent(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        activity.startActivity(intent)
        activity.finish()
    }

    /**
     * The PIN travels to FingerPrintActivity as the "pin" extra.
     */
    fun startFingerPrinterActivity(pin: String) {
        val intent = Intent(activity, FingerPrintActivity::class.java)
        intent.putExtra("pin", pin)
        activity.startActivity(intent)
        activity.finish()
    }

    fun startMainActivity() {
        val intent = Intent(activity, MainActivity::class.java)
        activity.startActivity(intent)
        activity.finish()
    }

    fun startLoginActivity() {
        val intent = Intent(activity, LoginActivity::class.java)
        activity.startActivity(intent)
        activity.finish()
    }

    /**
     * The key hash is read and its unsubscribe call started before clearSharedPreferences erases
     * it. CLEAR_TASK together with NEW_TASK makes LoginActivity the root of a new task and removes
     * the activities already in it.
     */
    fun logout() {
        if (getNotificationKeyMd5FromSharedPreferences().isNotEmpty()) {
            unsubscribeNotification(getNotificationKeyMd5FromSharedPreferences())
        }

        val intent = Intent(activity, LoginActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        SharedPreferenceHelper.clearSharedPreferences()
        activity.startActivity(intent)
    }

    fun finishActivity() {
        activity.finish()
    }
}
