// Stand-in for Google Maps' PolylineOptions (com.google.android.gms.maps.model), which needs Play services.
package com.google.android.gms.maps.model

/**
 * Lacks the library's geodesic, visible, clickable and pattern options and its vararg add.
 */
class PolylineOptions {
    val points = ArrayList<LatLng>()
    var width = 10f
        private set
    var color = 0xff000000.toInt()
        private set
    var zIndex = 0f
        private set

    fun add(point: LatLng): PolylineOptions {
        points.add(point)
        return this
    }

    fun addAll(points: Iterable<LatLng>): PolylineOptions {
        this.points.addAll(points)
        return this
    }

    fun width(width: Float): PolylineOptions {
        this.width = width
        return this
    }

    fun color(color: Int): PolylineOptions {
        this.color = color
        return this
    }

    fun zIndex(zIndex: Float): PolylineOptions {
        this.zIndex = zIndex
        return this
    }
}
