/*
 * Connects the profile view and model: view actions arrive through OnViewActionListener and server
 * results through OnDataFromServerListener. A password change is validated first. If it passes,
 * the dialog closes, the progress bar shows and the model is called. Either server callback later
 * hides the progress bar and shows a top alert.
 */
package ir.talrolor.gotracker.Activity.Profile

import android.app.Dialog
import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import okhttp3.ResponseBody

class ProfilePresenter(private val view: ProfileView, private val model: ProfileModel) :
        ProfileView.OnViewActionListener, ProfileModel.OnDataFromServerListener {

    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)
    }

    override fun onUpdateProfile() {
        model.startEditProfileActivity()
    }

    override fun onChangePassword(dialog: Dialog, currentPassword: String, newPassword: String, newPasswordRepeat: String) {
        // Every field needs at least 4 characters. "abc" shows invalid_password, while "abcd" and
        // "abce" pass the length check but fail the match check. On either failure the dialog
        // stays open for correction.
        if (currentPassword.length > 3 && newPassword.length > 3 && newPasswordRepeat.length > 3) {
            if (newPassword == newPasswordRepeat) {
                dialog.cancel()
                view.progressBarManager(true)
                model.changePassword(currentPassword, newPassword)
            } else {
                // password is not equal to repeat password
                view.showToastMessage(R.string.invalid_repeatPassword)
            }
        } else {
            // password is short
            view.showToastMessage(R.string.invalid_password)
        }
    }

    override fun onPasswordChanged(newPassword: String) {
        view.progressBarManager(false)
        view.showMessage(R.string.edit_password_done, TopAlert.AlertType.Success)
        // The stored password changes only after the server confirms the change.
        model.saveNewPasswordInSharedPreference(newPassword)
    }

    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?) {
        view.progressBarManager(false)
        // Code -1 means a connectivity failure and gets a fixed message. Any other code lets
        // RetrofitErrorHandler build the message from the code and body.
        when (errorCode) {
            -1 -> { // handle internet error
                view.showMessage(R.string.internet_err, TopAlert.AlertType.Error)
            }
            else -> { // handle general error
                val error = RetrofitErrorHandler(errorCode, errorBody)
                view.showMessage(error.message, TopAlert.AlertType.Error)
            }
        }
    }

    fun onDestroy() {

    }
}
