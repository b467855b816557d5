// Stand-in for Google Maps' BitmapDescriptor and BitmapDescriptorFactory (com.google.android.gms.maps.model), which need Play services.
package com.google.android.gms.maps.model

import android.graphics.Bitmap

/** The image a marker is drawn with. */
class BitmapDescriptor internal constructor(val bitmap: Bitmap)

object BitmapDescriptorFactory {
    fun fromBitmap(image: Bitmap): BitmapDescriptor = BitmapDescriptor(image)
}
