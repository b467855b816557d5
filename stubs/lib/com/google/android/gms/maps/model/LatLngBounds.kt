// Stand-in for Google Maps' LatLngBounds (com.google.android.gms.maps.model), which needs Play services.
package com.google.android.gms.maps.model

/**
 * The rectangle between southwest and northeast corners (no wrap across the antimeridian).
 */
class LatLngBounds(val southwest: LatLng, val northeast: LatLng) {

    /**
     * Longitudes are simply averaged. The Maps class centres bounds that cross the antimeridian
     * across it.
     */
    val center: LatLng
        get() = LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2)

    class Builder {
        private var south = Double.POSITIVE_INFINITY
        private var north = Double.NEGATIVE_INFINITY
        private var west = Double.POSITIVE_INFINITY
        private var east = Double.NEGATIVE_INFINITY

        fun include(point: LatLng): Builder {
            south = Math.min(south, point.latitude)
            north = Math.max(north, point.latitude)
            west = Math.min(west, point.longitude)
            east = Math.max(east, point.longitude)
            return this
        }

        /** Throws IllegalStateException when no point was included. */
        fun build(): LatLngBounds {
            check(south <= north) { "no included points" }
            return LatLngBounds(LatLng(south, west), LatLng(north, east))
        }
    }
}
