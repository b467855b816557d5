/*
 * Connects the register view and model. It validates the form, asks the model to register, and
 * turns the server's answer into navigation or a top alert. The progress bar is switched on just
 * before the request and off at the start of both callbacks. onCreate must run before any click or
 * reply arrives.
 */
package ir.talrolor.gotracker.Activity.Register

import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.DataModel.LoginResponse
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import ir.talrolor.gotracker.Unit.StringServices

import okhttp3.ResponseBody

class RegisterPresenter(private val view: RegisterView, private val model: RegisterModel)
    : RegisterView.OnViewActionListener, RegisterModel.OnDataFromServerListener
{
    fun onCreate()
    {
        view.setPresenter(this)
        model.setPresenter(this)
    }


    override fun onRegister(fullName: String, phoneNumber: String, meliCode: String, password: String)
    {
        when
        {
            // The checks run in order and only the first failure is shown. For example, the name
            // "Al" has 2 characters and gives the name warning even if every other field is empty.
            fullName.length < 3 -> view.showMessage(R.string.invalid_fullName, TopAlert.AlertType.Warning)
            !StringServices.isValidPhoneNumber(phoneNumber) -> view.showMessage(R.string.invalid_phoneNumber, TopAlert.AlertType.Warning)
            meliCode.length < 10 -> view.showMessage(R.string.invalid_meliCode, TopAlert.AlertType.Warning)
            password.length < 4 -> view.showMessage(R.string.invalid_password, TopAlert.AlertType.Warning)
            else -> {
                view.progressBarManager(true)
                // The phone number, password and meliCode pass through toEnglish and the name is
                // sent as typed. The length checks above measure the raw input.
                model.register(StringServices.toEnglish(phoneNumber), StringServices.toEnglish(password), fullName, StringServices.toEnglish(meliCode))
            }
        }
    }


    override fun onLogin() {
        model.finishActivity()
    }


    override fun onRegistered(loginResponse: LoginResponse?, phoneNumber: String, password: String)
    {
        view.progressBarManager(false)

        // A true result means loginResponse and its data are non-null, so the !! below cannot
        // throw. Only the role at index 0 is checked.
        if(model.initAuth(loginResponse))
        {
            if(loginResponse!!.data!!.roles[0].slug == "client")
            {
                // The data is saved first, then the main screen opens. The subscription starts
                // last, and its reply only writes to shared preferences.
                model.saveLoginResponseInSharedPreference(phoneNumber, password)
                model.startMainActivity()
                model.subscribeNotification()
            }
            else
                view.showMessage(R.string.invalid_user_type, TopAlert.AlertType.Error)
        }
        else
            view.showMessage(R.string.invalid_data_from_server, TopAlert.AlertType.Error)
    }


    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?) {
        view.progressBarManager(false)

        // An errorCode of -1 is shown as a connection error. Any other code has its message built
        // by RetrofitErrorHandler from the code and the error body.
        if(errorCode != -1)
        {
            val errorHandler = RetrofitErrorHandler(errorCode, errorBody)
            view.showMessage(errorHandler.message, TopAlert.AlertType.Error)
        }
        else
            view.showMessage(R.string.internet_err, TopAlert.AlertType.Error)
    }

    fun onDestroy() {

    }
}
