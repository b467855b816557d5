// Stand-in for Google Maps' Marker (com.google.android.gms.maps.model), which needs Play services.
package com.google.android.gms.maps.model

/**
 * A marker kept by its map. Every change asks the map to redraw; remove() takes it off the map.
 */
class Marker internal constructor(private val owner: Owner, options: MarkerOptions) {

    /** What a marker needs from the map that holds it. */
    internal interface Owner {
        fun onChanged()
        fun onRemoved(marker: Marker)
    }

    var position: LatLng = options.position ?: throw IllegalArgumentException("no position in MarkerOptions")
        set(value) {
            field = value
            owner.onChanged()
        }
    var rotation: Float = options.rotation
        set(value) {
            field = value
            owner.onChanged()
        }
    var isVisible: Boolean = options.isVisible
        set(value) {
            field = value
            owner.onChanged()
        }
    var title: String? = options.title
    var tag: Any? = null
    var icon: BitmapDescriptor? = options.icon
        private set
    val anchorU: Float = options.anchorU
    val anchorV: Float = options.anchorV
    val isFlat: Boolean = options.isFlat
    var isRemoved = false
        private set

    fun setIcon(iconDescriptor: BitmapDescriptor?) {
        icon = iconDescriptor
        owner.onChanged()
    }

    fun remove() {
        if (!isRemoved) {
            isRemoved = true
            owner.onRemoved(this)
        }
    }
}
