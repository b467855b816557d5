// Stand-in for Google Maps' MapView (com.google.android.gms.maps), which needs Play services to render.
package com.google.android.gms.maps

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import com.google.android.gms.maps.model.UrlTileProvider

/**
 * A plain map: a background coloured by map type with a tile grid, the polylines and the visible
 * markers of its GoogleMap, and a label naming the map type, or the tile host of a tile overlay.
 * Dragging pans the camera; tapping a marker reaches the marker click listener. No tiles are fetched.
 */
class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val map = GoogleMap(this)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var lastY = 0f
    private var dragging = false

    init {
        setWillNotDraw(false)
        isClickable = true
    }

    /** The map is handed over on the main thread, after the current work there is done. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        post { callback.onMapReady(map) }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val camera = map.cameraPosition
        canvas.drawColor(when (map.mapType) {
            GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_HYBRID -> Color.rgb(46, 74, 46)
            GoogleMap.MAP_TYPE_TERRAIN -> Color.rgb(222, 214, 188)
            GoogleMap.MAP_TYPE_NONE -> Color.WHITE
            else -> Color.rgb(242, 239, 233)
        })

        // Tile grid, so panning and zooming can be seen
        if (map.mapType != GoogleMap.MAP_TYPE_SATELLITE && map.mapType != GoogleMap.MAP_TYPE_NONE) {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 1f
            paint.color = if (map.mapType == GoogleMap.MAP_TYPE_HYBRID) Color.rgb(200, 200, 160) else Color.rgb(210, 205, 195)
            val tile = 256.0 * resources.displayMetrics.density
            val center = map.project(camera.target, camera.zoom)
            canvas.save()
            canvas.rotate(-camera.bearing, width / 2f, height / 2f)
            val reach = Math.hypot(width.toDouble(), height.toDouble())
            var x = Math.floor((center.x - reach) / tile) * tile
            while (x <= center.x + reach) {
                val sx = (width / 2.0 + x - center.x).toFloat()
                canvas.drawLine(sx, (height / 2.0 - reach).toFloat(), sx, (height / 2.0 + reach).toFloat(), paint)
                x += tile
            }
            var y = Math.floor((center.y - reach) / tile) * tile
            while (y <= center.y + reach) {
                val sy = (height / 2.0 + y - center.y).toFloat()
                canvas.drawLine((width / 2.0 - reach).toFloat(), sy, (width / 2.0 + reach).toFloat(), sy, paint)
                y += tile
            }
            canvas.restore()
        }

        for (polyline in map.polylines.sortedBy { it.zIndex }) {
            if (!polyline.isVisible) continue
            val points = polyline.points
            if (points.size < 2) continue
            val path = Path()
            points.forEachIndexed { i, point ->
                val p = map.toScreen(point)
                if (i == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y)
            }
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = polyline.width
            paint.color = polyline.color
            canvas.drawPath(path, paint)
        }

        for (marker in map.markers) {
            if (!marker.isVisible) continue
            val p = map.toScreen(marker.position)
            val bitmap = marker.icon?.bitmap
            if (bitmap == null) {
                paint.style = Paint.Style.FILL
                paint.color = Color.RED
                canvas.drawCircle(p.x, p.y - 12f, 12f, paint)
                continue
            }
            val matrix = Matrix()
            matrix.postTranslate(-marker.anchorU * bitmap.width, -marker.anchorV * bitmap.height)
            matrix.postRotate(marker.rotation - if (marker.isFlat) camera.bearing else 0f)
            matrix.postTranslate(p.x, p.y)
            canvas.drawBitmap(bitmap, matrix, null)
        }

        paint.style = Paint.Style.FILL
        paint.color = if (map.mapType == GoogleMap.MAP_TYPE_SATELLITE || map.mapType == GoogleMap.MAP_TYPE_HYBRID) Color.WHITE else Color.DKGRAY
        paint.textSize = 12f * resources.displayMetrics.density
        val tileHost = (map.tileOverlays.lastOrNull()?.tileProvider as? UrlTileProvider)?.getTileUrl(0, 0, 0)?.host
        val type = tileHost ?: when (map.mapType) {
            GoogleMap.MAP_TYPE_SATELLITE -> "Satellite"
            GoogleMap.MAP_TYPE_HYBRID -> "Hybrid"
            GoogleMap.MAP_TYPE_TERRAIN -> "Terrain"
            GoogleMap.MAP_TYPE_NONE -> "None"
            else -> "Normal"
        }
        // Traffic and map type only change this label and the colours. A real map draws traffic
        // and its imagery.
        canvas.drawText(type + (if (map.isTrafficEnabled) " + traffic" else "") + "  z" + String.format("%.1f", camera.zoom),
            8f * resources.displayMetrics.density, height - 8f * resources.displayMetrics.density, paint)
    }

    /**
     * Only one-finger drags and taps are read here. A real map view also zooms by pinch and double
     * tap, and rotates and tilts by gesture.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                lastX = event.x
                lastY = event.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && Math.hypot((event.x - downX).toDouble(), (event.y - downY).toDouble()) > touchSlop) {
                    dragging = true
                }
                if (dragging) {
                    map.panBy(event.x - lastX, event.y - lastY)
                }
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_UP -> {
                if (!dragging) {
                    markerAt(event.x, event.y)?.let { map.dispatchMarkerClick(it) }
                    performClick()
                }
                dragging = false
            }
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    /** The topmost visible marker whose icon covers the point, if any. */
    private fun markerAt(x: Float, y: Float): com.google.android.gms.maps.model.Marker? {
        for (marker in map.markers.asReversed()) {
            if (!marker.isVisible) continue
            val p = map.toScreen(marker.position)
            val w = marker.icon?.bitmap?.width ?: 24
            val h = marker.icon?.bitmap?.height ?: 24
            val left = p.x - marker.anchorU * w
            val top = p.y - marker.anchorV * h
            if (x >= left && x <= left + w && y >= top && y <= top + h) return marker
        }
        return null
    }
}
