// Stand-in for Google Maps' CameraUpdate and CameraUpdateFactory (com.google.android.gms.maps), which need Play services.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

/**
 * A camera move, worked out against the map it is applied to (its current camera and its size).
 */
class CameraUpdate internal constructor(internal val resolve: (GoogleMap) -> CameraPosition)

object CameraUpdateFactory {

    fun newCameraPosition(cameraPosition: CameraPosition): CameraUpdate = CameraUpdate { cameraPosition }

    fun newLatLng(latLng: LatLng): CameraUpdate = CameraUpdate { map ->
        CameraPosition(latLng, map.cameraPosition.zoom, map.cameraPosition.tilt, map.cameraPosition.bearing)
    }

    fun newLatLngZoom(latLng: LatLng, zoom: Float): CameraUpdate = CameraUpdate { map ->
        CameraPosition(latLng, zoom, map.cameraPosition.tilt, map.cameraPosition.bearing)
    }

    /**
     * The highest zoom at which the bounds fit the map's size less padding on each side, centred,
     * facing north and untilted.
     */
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int): CameraUpdate = CameraUpdate { map ->
        val sw = map.project(bounds.southwest, 0f)
        val ne = map.project(bounds.northeast, 0f)
        // Before layout, the display size stands in for the map's size here. The Maps
        // newLatLngBounds(bounds, padding) throws IllegalStateException when applied before the
        // map is laid out.
        val availableWidth = Math.max(1, map.widthPx - 2 * padding).toDouble()
        val availableHeight = Math.max(1, map.heightPx - 2 * padding).toDouble()
        val spanX = ne.x - sw.x
        val spanY = sw.y - ne.y
        val zoomX = if (spanX > 0) Math.log(availableWidth / spanX) / Math.log(2.0) else Double.MAX_VALUE
        val zoomY = if (spanY > 0) Math.log(availableHeight / spanY) / Math.log(2.0) else Double.MAX_VALUE
        val zoom = Math.min(zoomX, zoomY).let { if (it == Double.MAX_VALUE) map.maxZoomLevel.toDouble() else it }
        val center = map.unproject((sw.x + ne.x) / 2, (sw.y + ne.y) / 2, 0f)
        CameraPosition(center, zoom.toFloat(), 0f, 0f)
    }
}
