/*
 * Runs the splash-screen startup sequence: it loads the saved token and profile into `Auth`, asks
 * the model for init data, and decides from the server reply whether to offer an update, log in
 * again with stored credentials, or send the user to the login screen. Model callbacks drive each
 * step in turn. `onInit` leads to `login`, then `onLoggedIn` to `getProfile`, then `onGetProfile`
 * to `onInitTaskDone`, which opens the fingerprint or main screen. Errors at any step land in
 * `onErrorFromApi`. The view switches between a spinner and a try-again panel as requests start
 * and fail.
 */
package ir.talrolor.gotracker.Activity.Splash

import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.DataModel.InitResponse
import ir.talrolor.gotracker.DataModel.LoginResponse
import ir.talrolor.gotracker.DataModel.ProfileResponse
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.Network.RetrofitClient
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import ir.talrolor.gotracker.Unit.TimeServices
import okhttp3.ResponseBody

class SplashPresenter(private val view: SplashView, private val model: SplashModel) : SplashView.OnViewActionListener, SplashModel.OnDataFromServerListener {


     fun onCreate() {
        // Both presenters must be set before `model.init()`, because the model reports back
        // through these callbacks and the view's click handlers use its lateinit presenter.
        view.setPresenter(this)
        model.setPresenter(this)


        // Loaded before `init` because `onInit` and `onSkipUpdate` read `Auth.token` to choose
        // between login and re-login.
        Auth.token=model.getAccessTokenFromSharedPreferences()
        Auth.profile=model.getProfileFromSharedPreferences()
        view.initProgressBarManager(show = true)
        model.init()
    }

    fun onDestroy() {

    }

    override fun onTryAgain() {
        view.initProgressBarManager(show = true)
        model.init()
    }
    override fun onUpdate(url: String) {
        model.startUpdateLinkIntent(url)
    }
    override fun onSkipUpdate() {
        // A token that is null or at most 3 characters counts as absent, so "abc" goes to the
        // login screen and "abcd" goes on to re-login.
        if (Auth.token == null || Auth.token!!.length <= 3)
            model.startLoginActivity()
        else {

            // Re-login needs both a saved phone number and a saved password. If either is empty,
            // the user is logged out.
            if (model.getPhoneNumberFromSharedPreferences().isNotEmpty() && model.getPasswordFromSharedPreferences().isNotEmpty())
                model.login(
                    model.getPhoneNumberFromSharedPreferences(),
                    model.getPasswordFromSharedPreferences()
                )
            else
                model.logout()
        }
    }

    override fun onInit(response: InitResponse?) {
        if (response != null) {
            // Server values replace these globals before any login request, so later calls use the
            // returned base URLs.
            TimeServices.IRAN_TIME_DIFFERENCE=response.data.iranTimeDifference
            RetrofitClient.BASE_URL = response.data.baseUrl
            RetrofitClient.BASE_URL_SOCKET = response.data.baseUrlSocket

            // Exact string match, so any differing server version, newer or older, opens the
            // update dialog.
            if ("1.6.4" != response.data.android.version) {
                view.showUpdateDialog(response.data.android)
            } else {
                if (Auth.token == null || Auth.token!!.length <= 3)
                    model.startLoginActivity()
                else {
                    if (model.getPhoneNumberFromSharedPreferences().isNotEmpty() && model.getPasswordFromSharedPreferences().isNotEmpty())
                        model.login(
                            model.getPhoneNumberFromSharedPreferences(),
                            model.getPasswordFromSharedPreferences()
                        )
                    else
                        model.logout()
                }

            }

        } else {
            // A null init reply swaps the spinner for the try-again panel, and tapping it calls
            // `onTryAgain`.
            view.initProgressBarManager(show = false)
        }
    }

    override fun onGetProfile(profileResponse: ProfileResponse?) {
        if (profileResponse != null) {
            // With `Auth.profile` null these assignments do nothing, yet the flow still continues
            // to `onInitTaskDone`.
            Auth.profile?.name=profileResponse.data?.name
            Auth.profile?.mobile=profileResponse.data?.mobile
            Auth.profile?.status=profileResponse.data?.status
            // The stored photo is replaced only when the server sends one.
            profileResponse.data?.photo?.let {
                Auth.profile?.photo=profileResponse.data.photo
            }

            onInitTaskDone()
        } else {
            view.initProgressBarManager(show = false)
        }
    }

    override fun onLoggedIn(loginResponse: LoginResponse?) {
        // The spinner is hidden first and shown again only on the client path, which starts
        // another request.
        view.initProgressBarManager(show = false)
        if (model.initAuth(loginResponse)) {
            // Only the first role is checked.
            if (loginResponse?.data!!.roles[0].slug == "client") {
                model.saveLoginResponseInSharedPreference()
                view.initProgressBarManager(show = true)
                model.getProfile()
            } else {
                view.showMessage(messageID = R.string.invalid_user_type, alertType = TopAlert.AlertType.Error)

            }
        } else
            view.showMessage(messageID = R.string.invalid_data_from_server, alertType = TopAlert.AlertType.Error)

    }

    /**
     * Code -1 shows the internet error. For 400, 401 and 403, a failed profile fetch retries login
     * with stored credentials, while any other failed call logs out. All other codes show the
     * message built by `RetrofitErrorHandler`.
     */
    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?, isGetProfileCalled: Boolean) {
        view.initProgressBarManager(show = false)
        when (errorCode) {
            -1 -> {
                view.showMessage(messageID = R.string.internet_err, alertType = TopAlert.AlertType.Error)
            }
            403, 400,401 -> {
                if (isGetProfileCalled) {
                    view.initProgressBarManager(show = true)
                    model.login(
                        model.getPhoneNumberFromSharedPreferences(),
                        model.getPasswordFromSharedPreferences()
                    )
                } else
                    model.logout()
            }
            else -> {
                view.showMessage(RetrofitErrorHandler(errorCode, errorBody).message, alertType = TopAlert.AlertType.Error)
            }
        }
    }


    private fun onInitTaskDone() {
        model.saveProfileInSharedPreference()
        val pinText = model.getPinFromSharedPreferences()
        // A saved PIN of exactly 4 characters routes through the fingerprint screen, and any other
        // length goes straight to the main screen.
        if(pinText.length ==4)  {
            model.startFingerPrinterActivity(pinText)
        }else{
            model.startMainActivity()
        }
    }



}
