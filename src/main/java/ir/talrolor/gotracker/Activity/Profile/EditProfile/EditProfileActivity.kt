/*
 * Hosts the edit-profile screen. It builds the view and model, connects them through a presenter,
 * and forwards system callbacks to that presenter. The view and model must exist before the
 * presenter is made, because `presenter.onCreate` registers the presenter with both of them. A
 * crop result becomes a scaled, Base64-encoded JPEG that the presenter uploads. Permission results
 * carrying code 1909 go to `onFilePermissionChanged`.
 */
package ir.talrolor.gotracker.Activity.Profile.EditProfile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64

import androidx.appcompat.app.AppCompatActivity

import com.theartofdev.edmodo.cropper.CropImage

import java.io.ByteArrayOutputStream

class EditProfileActivity : AppCompatActivity() {
    lateinit var view: EditProfileView
    lateinit var presenter: EditProfilePresenter
    lateinit var model: EditProfileModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        view = EditProfileView(this)
        model = EditProfileModel(this)
        setContentView(view)
        presenter = EditProfilePresenter(view, model)
        presenter.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the presenter drop its pending delayed permission re-request, so that request
        // cannot run after this activity is destroyed.
        presenter.onDestroy()
    }

    override fun onBackPressed() {
        // `super` is not called here, so the back action never just pops this screen; it always
        // opens the profile screen and finishes this one.
        model.startProfileActivity()
    }

    /**
     * Only crop results are handled. On success the cropped image is read from its URI, resized,
     * compressed to JPEG at quality 100, and Base64-encoded with the `DEFAULT` flag, which inserts
     * line breaks. The resulting string goes to the presenter, which starts the upload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = result.uri
                val bitmap = contentResolver.openInputStream(resultUri).use { BitmapFactory.decodeStream(it) }
                // The size is forced to 200x200 whatever the crop's aspect ratio, so a 400x300
                // crop is squashed horizontally. Filtering is off, so pixels are sampled without
                // smoothing.
                val bitmapScaled = Bitmap.createScaledBitmap(bitmap, 200, 200, false)
                val baos = ByteArrayOutputStream()
                bitmapScaled.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                val imageBytes = baos.toByteArray()
                val encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT)
                presenter.onProfilePicData(encodedImage)

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                val error = result.error
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // request code used by EditProfileModel.requestFilePermissions
        if (requestCode == 1909) {
            presenter.onFilePermissionChanged(grantResults)
        }
    }

    /**
     * Implemented by the presenter so it can receive the encoded picture from `onActivityResult`.
     */
    interface FilePickerResultListener {
        fun onProfilePicData(base64Pic: String)
    }

    interface PermissionResultListener {
        fun onFilePermissionChanged(grantResults: IntArray)
    }
}
