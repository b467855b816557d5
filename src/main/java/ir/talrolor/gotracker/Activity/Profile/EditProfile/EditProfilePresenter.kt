/*
 * Sits between view and model. It validates input, asks the model to act, turns the view's
 * progress bar on and off, and reacts to results and errors. It implements four listener
 * interfaces, so the view, model and activity all report to this one object. `onCreate` must run
 * before any user action, because it registers this presenter with the view and the model. The
 * handler holds the only delayed work, a permission re-request, which `onDestroy` cancels.
 */
package ir.talrolor.gotracker.Activity.Profile.EditProfile

import android.content.pm.PackageManager
import android.os.Handler

import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import ir.talrolor.gotracker.Unit.StringServices

import okhttp3.ResponseBody

class EditProfilePresenter(private val view: EditProfileView, private val model: EditProfileModel) :
    EditProfileView.OnViewActionListener,
    EditProfileModel.OnDataFromServerListener,
    EditProfileActivity.FilePickerResultListener,
    EditProfileActivity.PermissionResultListener {

    /**
     * `Handler()` binds to the looper of the thread that builds it, which is the main thread here
     * because the presenter is made in `onCreate`.
     */
    private val handler = Handler()

    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)
    }

    /**
     * A two-letter name such as "Al" is rejected before the phone number is checked. The progress
     * bar is shown only once a request is sent. It is hidden again in `onProfileChanged` or
     * `onErrorFromApi`.
     */
    override fun onUpdate(name: String, phoneNumber: String) {
        if (name.length < 3)
            view.showMessage(R.string.invalid_fullName, TopAlert.AlertType.Warning)
        else if (!StringServices.isValidPhoneNumber(phoneNumber))
            view.showMessage(R.string.invalid_phoneNumber, TopAlert.AlertType.Warning)
        else {
            view.progressBarManager(true)
            model.updateProfile(name, phoneNumber)
        }

    }

    /**
     * With the permission already held, the picker opens at once. Otherwise the picker opens later
     * from `onFilePermissionChanged`, once the permission is granted.
     */
    override fun onChangeProfilePic() {
        if (model.checkFilePermission()) model.startPicPikerActivity()
        else model.requestFilePermissions()
    }

    override fun onProfileChanged() {
        view.progressBarManager(false)
        model.startProfileActivity()
    }

    /**
     * The cached photo must be updated before `reloadProfilePic`, which reads `Auth.profile.photo`
     * to draw the image.
     */
    override fun onProfilePicChanged(base64Pic: String) {
        view.progressBarManager(false)
        model.updateProfileObjPic(base64Pic)
        view.reloadProfilePic()
    }

    /**
     * The progress bar stays visible until `onProfilePicChanged` or `onErrorFromApi` runs.
     */
    override fun onProfilePicData(base64Pic : String) {
        view.progressBarManager(true)
        model.updateProfilePic(base64Pic)
    }

    override fun onFilePermissionChanged(grantResults: IntArray) {
        // Indices 0 and 1 are the read and write permissions, in the order
        // `requestFilePermissions` asks for them.
        if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
            view.showMessage(R.string.file_permission, TopAlert.AlertType.Warning)
        }
        // The decision rechecks the real permission state instead of trusting grantResults. Only
        // an interrupted request (no results) is asked again after 3.5 s; a denial is final.
        if (model.checkFilePermission()) model.startPicPikerActivity()
        else if (grantResults.isEmpty())
            handler.postDelayed(
                { model.requestFilePermissions() }, 3500
            )
    }

    /**
     * The progress bar is hidden on every error. For any other code, the message comes from
     * `RetrofitErrorHandler`, built from the code and the response body.
     */
    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?) {
        view.progressBarManager(false)
        // -1 marks a connection failure
        if (errorCode != -1)
            view.showMessage(
                RetrofitErrorHandler(errorCode, errorBody).message,
                TopAlert.AlertType.Error
            )
        else
            view.showMessage(R.string.internet_err, TopAlert.AlertType.Error)
    }

    fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
    }
}
