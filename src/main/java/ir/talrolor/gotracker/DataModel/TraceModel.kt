/*
 * Holds one recorded trace point that Gson reads from JSON. @SerializedName binds each property to
 * its snake_case key, and Serializable lets an instance pass through Java serialization.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Lat and lng are nullable, so a point without coordinates still parses. The start, end and
 * stopped flags stay Int, as the JSON carries them.
 */
data class TraceModel(

    @SerializedName("sent_at")
    val sentAt: String,

    @SerializedName("lat")
    val lat: Double?,

    @SerializedName("lng")
    val lng: Double?,

    @SerializedName("acc")
    val acc: Int,

    @SerializedName("course")
    val course: Int,

    @SerializedName("sat_count")
    val satCount: Int,

    @SerializedName("speed")
    val speed: Int,

    @SerializedName("is_start")
    val isStart: Int,

    @SerializedName("is_end")
    val isEnd: Int,

    @SerializedName("is_stopped")
    val isStopped: Int,

    @SerializedName("stop_count")
    val stopCount: Int,

    @SerializedName("stop_duration")
    val stopDuration: Int,

    @SerializedName("total_stop_duration")
    val totalStopDuration: Int,

    @SerializedName("total_distance")
    val totalDistance: Int = 0,

    @SerializedName("distance_from_start")
    val distanceFromStart: Int

) : Serializable
