/*
 * Animates a tracking marker along a route of map markers, one segment at a time, while the camera
 * follows it. startAnimation calls initialize, which places the marker on the first point and
 * turns the camera. The camera callback then posts this Runnable, and run moves the marker every
 * 16 ms. When a segment ends, run moves on to the next segment or stops and cleans up. The segment
 * index, the clock in start and the two endpoints are shared state, and reset must set them before
 * run reads them.
 */
package ir.talrolor.gotracker.Activity.Main

import android.graphics.BitmapFactory
import android.location.Location
import android.os.Handler
import android.os.SystemClock
import android.view.animation.LinearInterpolator

import androidx.core.content.ContextCompat

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.MapIcon

class Animator(private val mainView: MainView,
               private val googleMap: GoogleMap,
               private val routeMarkers: List<Marker>,
               private val cameraUpdate: CameraUpdate,
               private val tracer: TracerModel,
               private val animationSpeedRate: Double) : Runnable {


    private var beginLatLng: LatLng? = null
    private var endLatLng: LatLng? = null
    private var polyLine: Polyline? = null
    private var showPolyline: Boolean = false

    private var tilt: Float = 0f
    private var trackingMarker: Marker? = null
    private var moveDuration = 3000
    private var turnDuration = 2000
    /**
     * The camera bearing is the segment's bearing plus this many degrees, so the view looks
     * slightly off the direction of travel.
     */
    private var BEARING_OFFSET = 40


    private val interpolator = LinearInterpolator()
    private val mHandler = Handler()
    val polylines = ArrayList<Polyline>()

    /**
     * reset sets this to 0 in initialize before the camera callback posts the first frame.
     */
    private var currentIndex = 5
    private var zoom = 15.5f
    private var upward = true
    var start = SystemClock.uptimeMillis()
    /**
     * One options object is shared, so each call to initializePolyLine adds the start point to the
     * same list of points.
     */
    private val polylineOptions = PolylineOptions().width(10f).color(ContextCompat.getColor(mainView.activity, R.color.colorAccent))

    init {
        if (routeMarkers.size > 1) {
            // Durations come from distance in metres times the rate. For example, 200 m at rate
            // 5.0 gives moveDuration 1000 ms and turnDuration 660 ms. A turnDuration of 0 is
            // raised to 1.
            moveDuration = getAnimationDuration(routeMarkers[0].position, routeMarkers[1].position, animationSpeedRate)
            turnDuration = (moveDuration * 0.66).toInt()
            if (turnDuration == 0) turnDuration = 1

        }
    }

    private fun reset() {
        start = SystemClock.uptimeMillis()
        currentIndex = 0
        endLatLng = getEndLatLng()
        beginLatLng = getBeginLatLng()
    }

    fun stop() {
        // stop needs a tracking marker, so it can only run after setupCameraPositionForMovement.
        // Without one it throws before any callbacks are removed.
        trackingMarker?.remove() ?: throw NullPointerException()
        mHandler.removeCallbacks(this)
        reset()
        mainView.setAnimating(false)
    }

    private fun initialize(showPolyLine: Boolean) {

        reset()
        this.showPolyline = showPolyLine

        if (showPolyLine) {
            polyLine = initializePolyLine()
            polyLine!!.zIndex = 1000f
        }

        // This reads routeMarkers[1], which startAnimation guarantees by requiring at least two
        // markers.
        val markerPos = routeMarkers[0].position
        val secondPos = routeMarkers[1].position

        setupCameraPositionForMovement(markerPos, secondPos)

    }

    private fun setupCameraPositionForMovement(markerPos: LatLng?, secondPos: LatLng?) {

        val bearing = bearingBetweenLatLng(markerPos!!, secondPos!!)
        // Motorcycle and personal usages get a 110 px icon and all other usages 90 px. The anchor
        // is centred and the marker is flat, so rotation turns it on the map surface.
        trackingMarker = if (tracer.usage?.code != "motorcycle" && tracer.usage?.code != "personal") googleMap.addMarker(MarkerOptions().position(markerPos!!).title(tracer.title).icon(BitmapDescriptorFactory.fromBitmap(MapIcon.resizeMapIcons(BitmapFactory.decodeResource(mainView.activity.resources, MapIcon.getMarkerIcon(tracer.usage?.code, "green")), 90, 90))).anchor(0.5f, 0.5f).flat(true))
        else googleMap.addMarker(MarkerOptions().position(markerPos!!).title(tracer.title).icon(BitmapDescriptorFactory.fromBitmap(MapIcon.resizeMapIcons(BitmapFactory.decodeResource(mainView.activity.resources, MapIcon.getMarkerIcon(tracer.usage?.code, "green")), 110, 110))).anchor(0.5f, 0.5f).flat(true))

        mainView.changeTraceContent(routeMarkers[0])

        val position = CameraPosition.Builder()
                .target(markerPos)
                .bearing(bearing + BEARING_OFFSET)
                .tilt(tilt)
                .zoom(if (googleMap.cameraPosition?.zoom!! >= 16) googleMap.cameraPosition?.zoom!! else 16f)
                .build()

        // The marker animation only starts when this camera move finishes. If the move is
        // cancelled, run is never posted.
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), turnDuration, object : GoogleMap.CancelableCallback {
            override fun onFinish() {
                println("finished camera")
                // reset is called again so that the first segment's clock starts after the camera
                // turn, not when initialize ran.
                reset()
                Handler().post(this@Animator)

            }

            override fun onCancel() {
                println("cancelling camera")
            }
        })
    }


    private fun initializePolyLine(): Polyline? {

        // polylineOptions is shared, so every initialize call appends the first position to the
        // same options.
        polylineOptions.add(routeMarkers[0].position)
        val mPolyline = googleMap.addPolyline(polylineOptions)
        mPolyline?.zIndex = 1000f
        if (mPolyline != null) {
            polylines.add(mPolyline)
        }
        return mPolyline
    }

    private fun updatePolyLine(latLng: LatLng) {
        // The points are read, extended and assigned back, because the polyline only changes when
        // its points are set.
        var points: MutableList<LatLng> ?= polyLine?.points ?:throw NullPointerException()
        points?.add(latLng) ?: throw NullPointerException()
        polyLine?.points = points ?: throw NullPointerException()
    }

    private fun stopAnimation() {
        stop()
    }

    fun startAnimation(showPolyLine: Boolean) {
        mainView.setAnimating(true)

        // With fewer than two markers there is no segment, so only the animating flag is set.
        if (routeMarkers.size > 1) {
            initialize(showPolyLine)
        }
    }

    override fun run() {
        val elapsed = SystemClock.uptimeMillis() - start
        // LinearInterpolator returns its input, so t is elapsed / moveDuration. For example, 500
        // ms into a 1000 ms segment gives t = 0.5, the midpoint of the segment.
        val t = interpolator.getInterpolation(elapsed.toFloat() / moveDuration).toDouble()

        // Linear interpolation between the current segment's endpoints
        val moveLat = (t * endLatLng?.latitude!!) + (1 - t) * beginLatLng?.latitude!!

        val moveLng = t * endLatLng?.longitude!! + (1 - t) * beginLatLng?.longitude!!

        var newPos = LatLng(moveLat, moveLng)

        if (!newPos.latitude.isNaN() || !newPos.longitude.isNaN()) {
            trackingMarker!!.let {
                it.position = newPos
                // Rotation is the bearing of the whole segment in degrees, so it stays the same on
                // every frame of that segment.
                it.rotation = bearingBetweenLatLng(beginLatLng?: throw NullPointerException(), endLatLng ?: throw NullPointerException())

                if (showPolyline) {
                    updatePolyLine(newPos)
                }
            }
        }

        if (t < 1) {
            mHandler.postDelayed(this, 16)
        } else {

            // At t >= 1 the marker has reached routeMarkers[currentIndex + 1], and that marker's
            // content is shown.
            mainView.changeTraceContent(routeMarkers[currentIndex + 1])

            // Segment i runs from marker i to marker i + 1. With 4 markers, indexes 0 and 1
            // advance to a next segment, and index 2 ends the route.
            if (currentIndex < routeMarkers.size - 2) {
                currentIndex++

                val begin: LatLng? = getBeginLatLng() ?: throw NullPointerException()
                val end: LatLng? = getEndLatLng() ?: throw NullPointerException()

                // The new segment's duration is found the same way as in init, from its own
                // length.
                moveDuration = getAnimationDuration(begin!!, end!!, animationSpeedRate)
                turnDuration = (moveDuration * 0.66).toInt()
                if (turnDuration == 0) turnDuration = 1

                endLatLng = getEndLatLng()
                beginLatLng = getBeginLatLng()

                start = SystemClock.uptimeMillis()

                val begin2: LatLng? = getBeginLatLng()
                val end2: LatLng? = getEndLatLng()


                val bearing = bearingBetweenLatLng(begin2 ?: throw NullPointerException(), end2 ?: throw NullPointerException())

                // The camera aims at the end of the new segment and keeps the current zoom, while
                // the marker starts from the beginning of the segment.
                val position = CameraPosition.Builder()
                        .target(end2)
                        .bearing(bearing + BEARING_OFFSET)
                        .tilt(tilt)
                        .zoom(googleMap.cameraPosition?.zoom ?: throw NullPointerException())
                        .build()

                // The counter is raised once for each segment after the first.
                mainView.countOfAlreadyPath++
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), turnDuration, object : GoogleMap.CancelableCallback {
                    override fun onFinish() {
                    }

                    override fun onCancel() {
                    }
                })
                // The clock is restarted after the camera call, so t for the new segment starts
                // from 0.
                start = SystemClock.uptimeMillis()
                mHandler.postDelayed(this, 16)

            } else {
                currentIndex++
                stopAnimation()
                mainView.setPlay(false)
                // The camera goes back to the update passed in, and every polyline drawn during
                // the run is removed.
                googleMap.animateCamera(cameraUpdate)
                mainView.setAnimating(false)
                for (line in polylines) {
                    line.remove()
                }
                mainView.changeTraceContent(null)
            }

        }
    }


    /**
     * This needs currentIndex + 1 < routeMarkers.size. Only an empty list is mapped to null.
     */
    private fun getEndLatLng(): LatLng? {
        // The caller must ensure currentIndex + 1 < routeMarkers.size.
        return if (routeMarkers.isEmpty()) null
        else routeMarkers[currentIndex + 1].position
    }

    private fun getEndCourse(): Float? {
        return if (routeMarkers.isEmpty()) null
        else routeMarkers[currentIndex + 1].rotation
    }

    private fun getBeginLatLng(): LatLng? {
        return if (routeMarkers.isEmpty()) null
        else routeMarkers[currentIndex].position
    }

    private fun adjustCameraPosition() {
        // Tilt rises by 1 per call up to 90 while zoom falls by 0.01, then it falls back to 0. So
        // zoom changes by about ±0.9 over each half cycle.
        if (upward) {
            if (tilt < 90) {
                tilt++
                zoom -= 0.01f
            } else {
                upward = false
            }
        } else {
            if (tilt > 0) {
                tilt--
                zoom += 0.01f
            } else {
                upward = true
            }
        }
    }


    private fun bearingBetweenLatLng(begin: LatLng, end: LatLng): Float {
        // The bearing uses android.location.Location, which gives degrees east of true north in
        // the range -180 to 180.
        return convertLatLngToLocation(begin).bearingTo(convertLatLngToLocation(end))
    }

    private fun convertLatLngToLocation(latLng: LatLng): Location {
        val location = Location("someLoc")
        location.latitude = latLng.latitude
        location.longitude = latLng.longitude
        return location
    }

    private fun getDistance(firstLatLng: LatLng, secondLatLng: LatLng): Float {
        return convertLatLngToLocation(firstLatLng).distanceTo(convertLatLngToLocation(secondLatLng))
    }

    private fun getAnimationDuration(firstLatLng: LatLng, secondLatLng: LatLng, speedRate: Double): Int {
        // The distance is in metres and is truncated to whole milliseconds, so segments shorter
        // than 1 / speedRate metres get 0.
        return (getDistance(firstLatLng, secondLatLng) * speedRate).toInt()
    }
}
