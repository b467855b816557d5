/*
 * Carries out the profile screen's side effects for the presenter: it sends a password change
 * through ApiClients, stores the new password in shared preferences, and switches to other
 * screens. Server results come back through a ResponseInterface whose callbacks forward to the
 * presenter given to setPresenter. setPresenter must therefore be called before changePassword.
 */
package ir.talrolor.gotracker.Activity.Profile

import android.app.Activity
import android.content.Intent
import ir.talrolor.gotracker.Activity.Main.MainActivity
import ir.talrolor.gotracker.Activity.Profile.EditProfile.EditProfileActivity
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper
import okhttp3.ResponseBody

class ProfileModel(private val activity: Activity) {
    private lateinit var presenter: ProfilePresenter

    interface OnDataFromServerListener {
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?)
        fun onPasswordChanged(newPassword: String)
    }

    fun setPresenter(presenter: ProfilePresenter) {
        this.presenter = presenter
    }

    /**
     * The callback captures newPassword, so on success the presenter gets the value that was sent
     * rather than reading the form again.
     */
    fun changePassword(currentPassword: String, newPassword: String) {
        val responseInterface = object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                presenter.onPasswordChanged(newPassword)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
            }
        }

        ApiClients.changePassword(currentPassword, newPassword, responseInterface)
    }

    fun saveNewPasswordInSharedPreference(password: String) {
        SharedPreferenceHelper.setValue("password", password)
    }

    /**
     * Each navigation starts its target and then finishes this activity, so the profile screen is
     * not left on the back stack.
     */
    fun startEditProfileActivity() {
        val intent = Intent(activity, EditProfileActivity::class.java)
        activity.startActivity(intent)
        activity.finish()
    }

    fun startMainActivity() {
        val intent = Intent(activity, MainActivity::class.java)
        activity.startActivity(intent)
        activity.finish()
    }

    fun finishActivity() {
        activity.finish()
    }
}
