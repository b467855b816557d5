// Stand-in for Google Maps' Polyline (com.google.android.gms.maps.model), which needs Play services.
package com.google.android.gms.maps.model

/**
 * A line kept by its map. points hands out a copy; assigning it replaces the line's points.
 */
class Polyline internal constructor(private val owner: Owner, options: PolylineOptions) {

    internal interface Owner {
        fun onChanged()
        fun onRemoved(polyline: Polyline)
    }

    private val pointList = ArrayList<LatLng>(options.points)

    var points: MutableList<LatLng>
        get() = synchronized(pointList) { ArrayList(pointList) }
        set(value) {
            synchronized(pointList) {
                pointList.clear()
                pointList.addAll(value)
            }
            owner.onChanged()
        }
    var zIndex: Float = options.zIndex
        set(value) {
            field = value
            owner.onChanged()
        }
    var color: Int = options.color
        set(value) {
            field = value
            owner.onChanged()
        }
    var width: Float = options.width
        set(value) {
            field = value
            owner.onChanged()
        }
    var isVisible = true
        set(value) {
            field = value
            owner.onChanged()
        }
    var isRemoved = false
        private set

    fun remove() {
        if (!isRemoved) {
            isRemoved = true
            owner.onRemoved(this)
        }
    }
}
