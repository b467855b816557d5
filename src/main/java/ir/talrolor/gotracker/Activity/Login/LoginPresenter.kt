/*
 * Connects the login view and model: it checks the input, starts the login request and turns the
 * server reply into navigation or an alert. onCreate must be called first so that both sides hold
 * this presenter. The progress bar is shown when a request starts and hidden on both the success
 * and the error path.
 */
package ir.talrolor.gotracker.Activity.Login

import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.DataModel.LoginResponse
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import ir.talrolor.gotracker.Unit.StringServices

import okhttp3.ResponseBody

class LoginPresenter(private val view: LoginView, private val model: LoginModel) : LoginView.OnViewActionListener, LoginModel.OnDataFromServerListener {
    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)
    }

    fun onDestroy() {}

    override fun onLogin(phoneNumber: String, password: String) {
        // Checks run in order and stop at the first failure; a 10-character number gets only the
        // phone warning. Lengths are checked before StringServices.toEnglish is applied.
        if (phoneNumber.length < 11) view.showMessage(R.string.invalid_phoneNumber, TopAlert.AlertType.Warning)
        else if (password.length < 4) view.showMessage(R.string.invalid_password, TopAlert.AlertType.Warning)
        else {
            view.progressBarManager(true)
            model.login(StringServices.toEnglish(phoneNumber), StringServices.toEnglish(password))
        }
    }

    override fun onRegister() {
        model.startRegisterActivity()
    }

    override fun onForgetPassword() {
        model.startForgetPasswordActivity()
    }

    override fun onAbout() {
        model.startAboutActivity()
    }

    override fun onLoggedIn(loginResponse: LoginResponse?, phoneNumber: String, password: String) {
        view.progressBarManager(false)
        if (model.initAuth(loginResponse)) {
            // Only the first role decides. A role other than client stays on this screen with an
            // error, although initAuth has already filled Auth.
            if (loginResponse?.data!!.roles[0].slug == "client") {
                if (view.keepMeLoginStatus) model.saveLoginResponseInSharedPreference(phoneNumber, password)
                model.startMainActivity()
                model.subscribeNotification()
            } else {
                view.showMessage(R.string.invalid_user_type, TopAlert.AlertType.Error)
            }
        } else {
            view.showMessage(R.string.invalid_data_from_server, TopAlert.AlertType.Error)
        }
    }

    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?) {
        view.progressBarManager(false)
        // An errorCode of -1 is shown as a connection failure; any other code gets the message
        // RetrofitErrorHandler builds from the code and body.
        if (errorCode != -1) {
            val retrofitErrorHandler: RetrofitErrorHandler = RetrofitErrorHandler(errorCode, errorBody)
            view.showMessage(retrofitErrorHandler.message, TopAlert.AlertType.Error)
        } else {
            view.showMessage(R.string.internet_err, TopAlert.AlertType.Error)
        }
    }
}
