/*
 * Holds one tracer position that Gson reads from JSON, with lat and lng kept as nullable strings,
 * unlike the Double coordinates in TraceModel.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * When an instance is built from Kotlin code without them, course and satCount default to 0.
 */
data class TracerSocketModel(

    @SerializedName("id")
    val id: Int,

    @SerializedName("imei")
    val imei: String,

    @SerializedName("lat")
    val lat: String?,

    @SerializedName("lng")
    val lng: String?,

    @SerializedName("sent_at")
    val sentAt: String,

    @SerializedName("speed")
    val speed: Int,

    @SerializedName("acc")
    val acc: Int,

    @SerializedName("course")
    val course: Int = 0,

    @SerializedName("sat_count")
    val satCount: Int = 0,

    @SerializedName("data_color")
    val dataColor: String

) : Serializable
