// Stand-in for CropImageView of the Android Image Cropper library (com.theartofdev.edmodo.cropper): only its Guidelines option.
package com.theartofdev.edmodo.cropper

/**
 * Not a View here, unlike the library's.
 */
class CropImageView {
    /** When the crop frame shows its rule-of-thirds lines. */
    enum class Guidelines { OFF, ON_TOUCH, ON }
}
