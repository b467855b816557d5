// Stand-in for Google Maps' LatLng (com.google.android.gms.maps.model), which needs Play services.
package com.google.android.gms.maps.model

/**
 * A point in degrees. Latitude is clamped to [-90, 90] and longitude wrapped into [-180, 180).
 */
class LatLng(latitude: Double, longitude: Double) {
    val latitude: Double = Math.max(-90.0, Math.min(90.0, latitude))
    val longitude: Double = if (longitude >= -180.0 && longitude < 180.0) longitude else ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0

    override fun equals(other: Any?): Boolean =
        other is LatLng && other.latitude == latitude && other.longitude == longitude

    override fun hashCode(): Int = latitude.hashCode() * 31 + longitude.hashCode()

    override fun toString(): String = "lat/lng: ($latitude,$longitude)"
}
