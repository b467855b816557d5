/*
 * Carries out the screen's side effects. It makes API calls through `ApiClients`, updates
 * `Auth.profile` and its JSON copy in shared preferences, checks and requests file permissions,
 * and launches other activities. API results come back to the presenter through the
 * `OnDataFromServerListener` methods. Because of that, `setPresenter` must run before any update
 * call completes, or the lateinit `presenter` is read unset. The held activity is the one used for
 * permission requests, the crop screen and navigation.
 */
package ir.talrolor.gotracker.Activity.Profile.EditProfile

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent

import androidx.core.app.ActivityCompat

import com.google.gson.Gson
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import ir.talrolor.gotracker.Activity.Profile.ProfileActivity
import ir.talrolor.gotracker.DataModel.ProfileModel
import ir.talrolor.gotracker.DataModel.ProfileResponse
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import ir.talrolor.gotracker.Unit.PermissionService
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper

import okhttp3.ResponseBody

class EditProfileModel(private val activity: Activity) {
    private lateinit var presenter: EditProfilePresenter

    fun setPresenter(presenter: EditProfilePresenter) {
        this.presenter = presenter
    }

    /**
     * On success, name and mobile are copied into the cached profile only if `data` is a
     * `ProfileResponse` with non-null `data`. The presenter is notified of the change either way.
     */
    fun updateProfile(name: String, mobileNumber: String) {
        ApiClients.updateProfile(
            name,
            mobileNumber,
            object : ResponseInterface {
                override fun onSuccess(data: Any?) {
                    (data as? ProfileResponse)?.data?.let { updateProfileObj(it) }
                    presenter.onProfileChanged()
                }

                override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                    presenter.onErrorFromApi(errorCode, errorBody)
                }
            })
    }

    /**
     * The server response is ignored. The locally encoded string itself is passed on to be cached
     * and displayed.
     */
    fun updateProfilePic(base64Pic : String) {
        ApiClients.updateProfilPicture(
            base64Pic,
            object : ResponseInterface {
                override fun onSuccess(data: Any?) {
                    presenter.onProfilePicChanged(base64Pic)
                }

                override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                    presenter.onErrorFromApi(errorCode, errorBody)
                }
            })
    }

    /**
     * If `Auth.profile` is null, both assignments are skipped and Gson writes the JSON text "null"
     * under the key.
     */
    private fun updateProfileObj(data: ProfileModel) {
        Auth.profile?.name = data.name
        Auth.profile?.mobile = data.mobile
        SharedPreferenceHelper.setValue("profile", Gson().toJson(Auth.profile))
    }

    fun updateProfileObjPic(base64Pic : String) {
        Auth.profile?.photo = base64Pic
        SharedPreferenceHelper.setValue("profile", Gson().toJson(Auth.profile))
    }

    /**
     * Returns true only when both read and write storage permissions are held.
     */
    fun checkFilePermission(): Boolean {
        return PermissionService(activity).checkPermission(READ_EXTERNAL_STORAGE) &&
                PermissionService(activity).checkPermission(WRITE_EXTERNAL_STORAGE)
    }

    /**
     * The code 1909 must match the check in `EditProfileActivity.onRequestPermissionsResult`,
     * where the result arrives. Results come back in this array's order, read then write.
     */
    fun requestFilePermissions() {
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE),
            1909
        )
    }

    /**
     * Starting the crop screen with the activity sends its result to
     * `EditProfileActivity.onActivityResult` under `CROP_IMAGE_ACTIVITY_REQUEST_CODE`.
     */
    fun startPicPikerActivity() {
        CropImage.activity()
            .setGuidelines(CropImageView.Guidelines.ON)
            .start(activity)
    }

    /**
     * Finishing here keeps the edit screen from staying on the back stack beneath the profile
     * screen.
     */
    fun startProfileActivity() {
        activity.startActivity(Intent(activity, ProfileActivity::class.java))
        activity.finish()
    }

    fun finishActivity() {
        activity.finish()
    }

    interface OnDataFromServerListener {
        fun onProfileChanged()
        fun onProfilePicChanged(base64Pic : String)
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?)
    }
}
