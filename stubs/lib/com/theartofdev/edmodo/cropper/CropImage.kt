// Stand-in for CropImage of the Android Image Cropper library (com.theartofdev.edmodo.cropper), which no registry here serves.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * Entry point: CropImage.activity()...start(activity) opens CropImageActivity for result under
 * CROP_IMAGE_ACTIVITY_REQUEST_CODE; getActivityResult reads back what it returned.
 */
object CropImage {
    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203
    const val CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204

    internal const val EXTRA_GUIDELINES = "CROP_IMAGE_EXTRA_GUIDELINES"
    internal const val EXTRA_RESULT_URI = "CROP_IMAGE_EXTRA_RESULT_URI"
    internal const val EXTRA_RESULT_ERROR = "CROP_IMAGE_EXTRA_RESULT_ERROR"

    fun activity(): ActivityBuilder = ActivityBuilder()

    /**
     * The cropped image's uri on success, or the error that stopped the crop. Both are null when
     * the crop was cancelled or data is null.
     */
    fun getActivityResult(data: Intent?): ActivityResult {
        // A null data still gives a result with both fields null; the library returns null itself.
        @Suppress("DEPRECATION")
        val uri = data?.getParcelableExtra<Uri>(EXTRA_RESULT_URI)
        @Suppress("DEPRECATION")
        val error = data?.getSerializableExtra(EXTRA_RESULT_ERROR) as? Exception
        return ActivityResult(uri, error)
    }

    class ActivityBuilder internal constructor() {
        private var guidelines = CropImageView.Guidelines.ON_TOUCH

        fun setGuidelines(guidelines: CropImageView.Guidelines): ActivityBuilder {
            this.guidelines = guidelines
            return this
        }

        fun start(activity: Activity) {
            val intent = Intent(activity, CropImageActivity::class.java)
            intent.putExtra(EXTRA_GUIDELINES, guidelines.name)
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        }
    }

    class ActivityResult(val uri: Uri?, val error: Exception?)
}
