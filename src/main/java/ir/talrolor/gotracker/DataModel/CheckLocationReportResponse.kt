/*
 * Holds the location-report reply as Gson maps it through the SerializedName keys. The status,
 * message and requestStatus fields wrap a Data payload of maximum speed, minimum speed and a list
 * of TraceModel traces. Both classes are Serializable, so they can travel in an Intent or Bundle.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CheckLocationReportResponse(
    @SerializedName("status")
    val status: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("requestStatus")
    val requestStatus: Int,
    @SerializedName("data")
    val data: Data
) : Serializable {
    data class Data(
        @SerializedName("max_speed")
        val maxSpeed: Int,
        @SerializedName("min_speed")
        val minSpeed: Int,
        @SerializedName("traces")
        val traces: List<TraceModel>,
    ) : Serializable
}
