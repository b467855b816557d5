// Stand-in for Google Maps' CameraPosition (com.google.android.gms.maps.model), which needs Play services.
package com.google.android.gms.maps.model

/**
 * This constructor accepts any tilt and bearing unchanged. The Maps one rejects a tilt outside [0,
 * 90] and normalizes the bearing.
 */
class CameraPosition(val target: LatLng, val zoom: Float, val tilt: Float, val bearing: Float) {

    override fun equals(other: Any?): Boolean =
        other is CameraPosition && other.target == target && other.zoom == zoom && other.tilt == tilt && other.bearing == bearing

    override fun hashCode(): Int = ((target.hashCode() * 31 + zoom.hashCode()) * 31 + tilt.hashCode()) * 31 + bearing.hashCode()

    override fun toString(): String = "CameraPosition(target=$target, zoom=$zoom, tilt=$tilt, bearing=$bearing)"

    class Builder {
        private var target: LatLng? = null
        private var zoom = 0f
        private var tilt = 0f
        private var bearing = 0f

        fun target(location: LatLng?): Builder {
            target = location
            return this
        }

        fun zoom(zoom: Float): Builder {
            this.zoom = zoom
            return this
        }

        fun tilt(tilt: Float): Builder {
            this.tilt = tilt
            return this
        }

        fun bearing(bearing: Float): Builder {
            this.bearing = bearing
            return this
        }

        /** The target is required; tilt is limited to [0, 90] and bearing taken modulo 360. */
        fun build(): CameraPosition =
            CameraPosition(target ?: throw NullPointerException("null camera target"), zoom,
                Math.max(0f, Math.min(90f, tilt)), ((bearing % 360f) + 360f) % 360f)
    }
}
