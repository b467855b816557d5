// Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps), which needs Play services to render.
package com.google.android.gms.maps

import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The map model behind a MapView: markers, polylines, tile overlays, camera, map type, traffic and zoom limits.
 * Positions are projected with Web Mercator on 256 dp tiles; the MapView draws from this state.
 */
class GoogleMap internal constructor(private val view: MapView) {

    companion object {
        const val MAP_TYPE_NONE = 0
        const val MAP_TYPE_NORMAL = 1
        const val MAP_TYPE_SATELLITE = 2
        const val MAP_TYPE_TERRAIN = 3
        const val MAP_TYPE_HYBRID = 4
        private const val MIN_ZOOM = 2f
        private const val MAX_ZOOM = 21f
        private const val DEFAULT_ANIMATION_MS = 300
    }

    interface CancelableCallback {
        fun onFinish()
        fun onCancel()
    }

    fun interface OnMarkerClickListener {
        /** Returns true when the click was handled. */
        fun onMarkerClick(marker: Marker): Boolean
    }

    private val markerList = CopyOnWriteArrayList<Marker>()
    private val polylineList = CopyOnWriteArrayList<Polyline>()
    private val tileOverlayList = CopyOnWriteArrayList<TileOverlay>()
    private val handler = Handler(Looper.getMainLooper())
    private var animation: CameraAnimation? = null
    private var maxZoomPreference = MAX_ZOOM
    private var onMarkerClickListener: OnMarkerClickListener? = null

    val markers: List<Marker> get() = ArrayList(markerList)
    val polylines: List<Polyline> get() = ArrayList(polylineList)
    val tileOverlays: List<TileOverlay> get() = ArrayList(tileOverlayList)

    var cameraPosition: CameraPosition = CameraPosition(LatLng(0.0, 0.0), MIN_ZOOM, 0f, 0f)
        private set

    var mapType: Int = MAP_TYPE_NORMAL
        set(value) {
            field = value
            view.postInvalidate()
        }

    var isTrafficEnabled: Boolean = false
        set(value) {
            field = value
            view.postInvalidate()
        }

    val maxZoomLevel: Float get() = maxZoomPreference
    val minZoomLevel: Float get() = MIN_ZOOM

    internal val widthPx: Int get() = if (view.width > 0) view.width else view.resources.displayMetrics.widthPixels
    internal val heightPx: Int get() = if (view.height > 0) view.height else view.resources.displayMetrics.heightPixels

    /** Zooms above this level are lowered to it, the current camera included. */
    fun setMaxZoomPreference(maxZoomPreference: Float) {
        this.maxZoomPreference = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, maxZoomPreference))
        setCamera(cameraPosition)
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        onMarkerClickListener = listener
    }

    fun addMarker(options: MarkerOptions): Marker {
        val marker = Marker(owner, options)
        markerList.add(marker)
        view.postInvalidate()
        return marker
    }

    fun addPolyline(options: PolylineOptions): Polyline {
        val polyline = Polyline(owner, options)
        polylineList.add(polyline)
        view.postInvalidate()
        return polyline
    }

    fun addTileOverlay(options: TileOverlayOptions): TileOverlay {
        val tileOverlay = TileOverlay(owner, options)
        tileOverlayList.add(tileOverlay)
        view.postInvalidate()
        return tileOverlay
    }

    /** Removes every marker and polyline. */
    fun clear() {
        // Tile overlays stay on the map here, while clear() in the Maps library also removes
        // overlays.
        for (marker in markerList) marker.remove()
        for (polyline in polylineList) polyline.remove()
    }

    fun moveCamera(update: CameraUpdate) {
        stopAnimation()
        setCamera(update.resolve(this))
    }

    fun animateCamera(update: CameraUpdate) {
        animateCamera(update, DEFAULT_ANIMATION_MS, null)
    }

    /**
     * Moves the camera over durationMs on the main thread; a running animation is cancelled
     * first. The callback hears onFinish at the end, or onCancel if another move interrupts.
     */
    fun animateCamera(update: CameraUpdate, durationMs: Int, callback: CancelableCallback?) {
        stopAnimation()
        val target = clamp(update.resolve(this))
        val next = CameraAnimation(cameraPosition, target, Math.max(1, durationMs), callback)
        animation = next
        handler.post(next)
    }

    fun stopAnimation() {
        val running = animation
        animation = null
        running?.cancel()
    }

    /** Markers, polylines and tile overlays report their changes and removal here. */
    private val owner = object : Marker.Owner, Polyline.Owner, TileOverlay.Owner {
        override fun onChanged() {
            view.postInvalidate()
        }

        override fun onRemoved(marker: Marker) {
            markerList.remove(marker)
            view.postInvalidate()
        }

        override fun onRemoved(polyline: Polyline) {
            polylineList.remove(polyline)
            view.postInvalidate()
        }

        override fun onRemoved(tileOverlay: TileOverlay) {
            tileOverlayList.remove(tileOverlay)
            view.postInvalidate()
        }
    }

    /** The tapped marker goes to the listener; returns whether it handled the tap. */
    internal fun dispatchMarkerClick(marker: Marker): Boolean {
        // If no listener is set, or the listener returns false, nothing more happens here. A real
        // map then centres the camera on the marker and opens its info window.
        return onMarkerClickListener?.onMarkerClick(marker) ?: false
    }

    internal fun setCamera(position: CameraPosition) {
        cameraPosition = clamp(position)
        view.postInvalidate()
    }

    private fun clamp(position: CameraPosition): CameraPosition {
        val zoom = Math.max(MIN_ZOOM, Math.min(maxZoomPreference, position.zoom))
        return if (zoom == position.zoom) position else CameraPosition(position.target, zoom, position.tilt, position.bearing)
    }

    private fun worldSize(zoom: Float): Double = 256.0 * view.resources.displayMetrics.density * Math.pow(2.0, zoom.toDouble())

    /** World pixel coordinates of a point at the given zoom (Web Mercator). */
    internal fun project(latLng: LatLng, zoom: Float): PointD {
        val size = worldSize(zoom)
        val sinLat = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latLng.latitude))))
        val x = (latLng.longitude + 180.0) / 360.0 * size
        val y = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * size
        return PointD(x, y)
    }

    internal fun unproject(x: Double, y: Double, zoom: Float): LatLng {
        val size = worldSize(zoom)
        val lng = x / size * 360.0 - 180.0
        val n = Math.PI - 2.0 * Math.PI * y / size
        val lat = Math.toDegrees(Math.atan(Math.sinh(n)))
        return LatLng(lat, lng)
    }

    /** Screen position of a point under the current camera (map rotated by the bearing). */
    internal fun toScreen(latLng: LatLng): PointF {
        // Tilt is kept in the camera but not applied, so points are always placed as seen straight
        // down. A real map draws tilted views in perspective.
        val camera = cameraPosition
        val center = project(camera.target, camera.zoom)
        val point = project(latLng, camera.zoom)
        val dx = point.x - center.x
        val dy = point.y - center.y
        val angle = Math.toRadians(-camera.bearing.toDouble())
        val rx = dx * Math.cos(angle) - dy * Math.sin(angle)
        val ry = dx * Math.sin(angle) + dy * Math.cos(angle)
        return PointF((widthPx / 2.0 + rx).toFloat(), (heightPx / 2.0 + ry).toFloat())
    }

    /** Moves the camera target by a screen drag of (dx, dy) pixels. */
    internal fun panBy(dx: Float, dy: Float) {
        val camera = cameraPosition
        val angle = Math.toRadians(camera.bearing.toDouble())
        val wx = dx * Math.cos(angle) - dy * Math.sin(angle)
        val wy = dx * Math.sin(angle) + dy * Math.cos(angle)
        val center = project(camera.target, camera.zoom)
        stopAnimation()
        setCamera(CameraPosition(unproject(center.x - wx, center.y - wy, camera.zoom), camera.zoom, camera.tilt, camera.bearing))
    }

    internal class PointD(val x: Double, val y: Double)

    private inner class CameraAnimation(
        private val from: CameraPosition,
        private val to: CameraPosition,
        private val durationMs: Int,
        private val callback: CancelableCallback?
    ) : Runnable {
        private val start = SystemClock.uptimeMillis()

        override fun run() {
            if (animation !== this) return
            val t = Math.min(1f, (SystemClock.uptimeMillis() - start).toFloat() / durationMs)
            if (t >= 1f) {
                animation = null
                setCamera(to)
                callback?.onFinish()
                return
            }
            val a = project(from.target, 0f)
            val b = project(to.target, 0f)
            val target = unproject(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t, 0f)
            var turn = (to.bearing - from.bearing) % 360f
            if (turn > 180f) turn -= 360f
            if (turn < -180f) turn += 360f
            setCamera(CameraPosition(target, from.zoom + (to.zoom - from.zoom) * t,
                from.tilt + (to.tilt - from.tilt) * t, from.bearing + turn * t))
            handler.postDelayed(this, 16)
        }

        fun cancel() {
            handler.removeCallbacks(this)
            callback?.onCancel()
        }
    }
}
