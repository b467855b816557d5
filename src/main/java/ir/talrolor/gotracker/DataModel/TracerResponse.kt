/*
 * Wraps a reply about a single tracer: a status and a message, with the "data" object read into
 * tracer.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TracerResponse(

    @SerializedName("status")
    val status: Int,

    @SerializedName("message")
    val message: String,

    @SerializedName("data")
    val tracer: TracerModel

) : Serializable
