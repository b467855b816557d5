/*
 * Picks map marker drawables from a usage code and a color name, and scales marker bitmaps.
 */
package ir.talrolor.gotracker.Unit

import android.graphics.Bitmap
import ir.talrolor.gotracker.R

object MapIcon {

    /**
     * The false filter flag skips bilinear filtering, so pixels are sampled without smoothing.
     */
    fun resizeMapIcons(imageBitmap: Bitmap, width: Int, height: Int): Bitmap {
        return Bitmap.createScaledBitmap(imageBitmap, width, height, false)
    }

    /**
     * Matching is exact and case-sensitive on both strings. A known usage with an unknown color
     * breaks out of the inner when and falls through to the default marker, the same as an unknown
     * or null usage. For example, ("bus", "orange") gives marker_bus_yellow, ("car", "Green")
     * gives marker_defult, and (null, "red") gives marker_defult.
     */
    fun getMarkerIcon(usageCode: String?, dataColor: String): Int {
        when (usageCode) {
            "animal" -> when (dataColor) {
                "green" -> {
                    return R.drawable.marker_animal_green
                }
                "orange" -> {
                    // The "orange" color maps to the drawable named yellow, here and for every
                    // other usage below.
                    return R.drawable.marker_animal_yellow
                }
                "red" -> {
                    return R.drawable.marker_animal_red
                }
                "gray" -> {
                    return R.drawable.marker_animal_gray
                }
            }
            "bus" -> when (dataColor) {
                "green" -> {
                    return R.drawable.marker_bus_green
                }
                "orange" -> {
                    return R.drawable.marker_bus_yellow
                }
                "red" -> {
                    return R.drawable.marker_bus_red
                }
                "gray" -> {
                    return R.drawable.marker_bus_gray
                }
            }
            "car" -> when (dataColor) {
                "green" -> {
                    return R.drawable.marker_car_green
                }
                "orange" -> {
                    return R.drawable.marker_car_yellow
                }
                "red" -> {
                    return R.drawable.marker_car_red
                }
                "gray" -> {
                    return R.drawable.marker_car_gray
                }
            }
            "truck" -> when (dataColor) {
                "green" -> {
                    return R.drawable.marker_truck_green
                }
                "orange" -> {
                    return R.drawable.marker_truck_yellow
                }
                "red" -> {
                    return R.drawable.marker_truck_red
                }
                "gray" -> {
                    return R.drawable.marker_truck_gray
                }
            }
            "motorcycle" -> when (dataColor) {
                "green" -> {
                    return R.drawable.marker_motorcycle_green
                }
                "orange" -> {
                    return R.drawable.marker_motorcycle_yellow
                }
                "red" -> {
                    return R.drawable.marker_motorcycle_red
                }
                "gray" -> {
                    return R.drawable.marker_motorcycle_gray
                }
            }
            "personal" -> when (dataColor) {
                "green" -> {
                    // The "personal" usage uses the drawables named character, not personal.
                    return R.drawable.marker_character_green
                }
                "orange" -> {
                    return R.drawable.marker_character_yellow
                }
                "red" -> {
                    return R.drawable.marker_character_red
                }
                "gray" -> {
                    return R.drawable.marker_character_gray
                }
            }
            "object" -> when (dataColor) {
                "green" -> {
                    return R.drawable.marker_object_green
                }
                "orange" -> {
                    return R.drawable.marker_object_yellow
                }
                "red" -> {
                    return R.drawable.marker_object_red
                }
                "gray" -> {
                    return R.drawable.marker_object_gray
                }
            }
        }

        // Reached whenever no pair above matched, so the result is never an unset value: callers
        // always get a drawable id.
        return R.drawable.marker_defult
    }


}
