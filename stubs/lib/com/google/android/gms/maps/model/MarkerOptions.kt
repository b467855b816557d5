// Stand-in for Google Maps' MarkerOptions (com.google.android.gms.maps.model), which needs Play services.
package com.google.android.gms.maps.model

/**
 * The library's MarkerOptions also has snippet, draggable, alpha, zIndex and infoWindowAnchor
 * builders, but this stub has none of them.
 */
class MarkerOptions {
    var position: LatLng? = null
        private set
    var title: String? = null
        private set
    var icon: BitmapDescriptor? = null
        private set
    var anchorU = 0.5f
        private set
    var anchorV = 1f
        private set
    var isFlat = false
        private set
    var rotation = 0f
        private set
    var isVisible = true
        private set

    fun position(latlng: LatLng): MarkerOptions {
        position = latlng
        return this
    }

    fun title(title: String?): MarkerOptions {
        this.title = title
        return this
    }

    fun icon(iconDescriptor: BitmapDescriptor?): MarkerOptions {
        icon = iconDescriptor
        return this
    }

    fun anchor(u: Float, v: Float): MarkerOptions {
        anchorU = u
        anchorV = v
        return this
    }

    fun flat(flat: Boolean): MarkerOptions {
        isFlat = flat
        return this
    }

    fun rotation(rotation: Float): MarkerOptions {
        this.rotation = rotation
        return this
    }

    fun visible(visible: Boolean): MarkerOptions {
        isVisible = visible
        return this
    }
}
