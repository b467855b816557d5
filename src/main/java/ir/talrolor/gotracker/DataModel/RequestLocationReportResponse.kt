package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Answer to a location report request. data carries the token the report is then checked with.
 */
data class RequestLocationReportResponse(
    @SerializedName("data")
    val data: RequestLocationReportModel?
) : Serializable
