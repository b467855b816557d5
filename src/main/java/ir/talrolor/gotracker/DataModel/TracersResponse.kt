/*
 * Wraps a reply about many tracers, turning the "data" array into the tracers list beside status
 * and message.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TracersResponse(

    @SerializedName("status")
    val status: Int,

    @SerializedName("message")
    val message: String,

    @SerializedName("data")
    val tracers: ArrayList<TracerModel>

) : Serializable
