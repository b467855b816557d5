// Stand-in for CropImageActivity of the Android Image Cropper library (com.theartofdev.edmodo.cropper).
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import java.io.File
import java.io.FileOutputStream

/**
 * Lets the user pick an image (ACTION_GET_CONTENT), crops the largest centred square out of it and
 * returns it as a PNG file uri: RESULT_OK with the uri, RESULT_CANCELED when nothing was picked,
 * CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error when the image can't be read or written.
 * The guidelines option only concerns the crop frame, which this stand-in does not draw.
 */
class CropImageActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            // Opens only a content picker; the library's chooser also offers the camera.
            val pick = Intent(Intent.ACTION_GET_CONTENT)
            pick.type = "image/*"
            pick.addCategory(Intent.CATEGORY_OPENABLE)
            try {
                startActivityForResult(pick, PICK_IMAGE_REQUEST_CODE)
            } catch (e: ActivityNotFoundException) {
                finishWithError(e)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != PICK_IMAGE_REQUEST_CODE) return
        val picked = data?.data
        if (resultCode != RESULT_OK || picked == null) {
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        try {
            setResult(RESULT_OK, Intent().putExtra(CropImage.EXTRA_RESULT_URI, cropToCentredSquare(picked)))
            finish()
        } catch (e: Exception) {
            finishWithError(e)
        }
    }

    /**
     * Crops the centred square with no user input; the library lets the user drag and resize a
     * crop window, free-form by default.
     */
    private fun cropToCentredSquare(source: Uri): Uri {
        val bitmap = contentResolver.openInputStream(source).use { BitmapFactory.decodeStream(it) }
            ?: throw IllegalArgumentException("Not an image: $source")
        val side = minOf(bitmap.width, bitmap.height)
        val square = Bitmap.createBitmap(bitmap, (bitmap.width - side) / 2, (bitmap.height - side) / 2, side, side)
        val file = File(cacheDir, "cropped_${System.currentTimeMillis()}.png")
        // Writes PNG at full quality; the library writes JPEG at quality 90 by default.
        FileOutputStream(file).use { square.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    private fun finishWithError(error: Exception) {
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, Intent().putExtra(CropImage.EXTRA_RESULT_ERROR, error))
        finish()
    }

    private companion object {
        const val PICK_IMAGE_REQUEST_CODE = 1
    }
}
