/*
 * Validates the recovery forms, shows a progress indicator while a request runs, and turns server
 * results into alerts and mode changes. A successful code request switches the view to reset mode,
 * and a successful reset closes the screen two seconds later. Errors from either request share one
 * handler, which also hides the progress indicator.
 */
package ir.talrolor.gotracker.Activity.ForgetPassword

import android.os.Handler
import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import ir.talrolor.gotracker.Unit.StringServices
import okhttp3.ResponseBody

class ForgetPasswordPresenter(
    private val view: ForgetPasswordView,
    private val model: ForgetPasswordModel,
) : ForgetPasswordView.OnViewActionListener, ForgetPasswordModel.OnDataFromServerListener {


    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)
    }

    override
    fun onGetCode(phoneNumber : String){

        // Only a minimum of 11 characters is checked, and the number goes through
        // StringServices.toEnglish before it is sent.
        if(phoneNumber.length < 11){
            view.showMessage(R.string.invalid_phoneNumber  , TopAlert.AlertType.Warning)}
        else{
            view.progressBarManager(true)
            model.forgetPassword(StringServices.toEnglish(phoneNumber))
        }
    }

    override
    fun onTryAgain(){
        view.forgetPasswordMode()
    }

    override
    fun onResetPassword(phoneNumber: String, newPassword: String, smsCode: String) {
        // The checks run in order and only the first failure is shown: a phone number under 11
        // characters, a code that is not exactly 5 characters, then a password under 4 characters.
        if(phoneNumber.length < 11){
            view.showMessage(R.string.invalid_phoneNumber  , TopAlert.AlertType.Warning)}
        else if(smsCode.length!= 5){
            view.showMessage(R.string.invalid_smsCode  , TopAlert.AlertType.Warning)}
        else if(newPassword.length < 4){
            view.showMessage(R.string.invalid_password  , TopAlert.AlertType.Warning)}
        else{
            view.progressBarManager(true)
            model.resetPassword(StringServices.toEnglish(phoneNumber) ,StringServices.toEnglish(newPassword) ,  StringServices.toEnglish(smsCode))
        }
    }

    override
    fun onCancel() {
        model.finishActivity()
    }

    override
    fun onForgetPasswordDone() {
        view.progressBarManager(false)
        view.showMessage("کد تغییر رمز عبور پیامک شد !" , TopAlert.AlertType.Success)
        view.resetPasswordMode()
    }

    override
    fun onResetPasswordDone() {
        view.progressBarManager(false)
        view.showMessage("رمز عبور شما با موفقیت تغییر یافت !" , TopAlert.AlertType.Success)
        // The delay keeps the success alert visible before the activity finishes.
        Handler().postDelayed({
            model.finishActivity()
        }, 2000)
    }

    override
    fun onErrorFromApi(errorCode : Int , errorBody : ResponseBody?){
        view.progressBarManager(false)
        // An error code of -1 shows the internet error string; any other code shows the message
        // RetrofitErrorHandler builds from the code and body.
        if(errorCode != -1){
            view.showMessage(RetrofitErrorHandler(errorCode ,errorBody).message , TopAlert.AlertType.Error)
        }else{
            view.showMessage(R.string.internet_err , TopAlert.AlertType.Error)
        }
    }

    fun onDestroy() {

    }
}
