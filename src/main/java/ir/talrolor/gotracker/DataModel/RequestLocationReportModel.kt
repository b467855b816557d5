/*
 * Gson holder for a single token string, read from the token key.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RequestLocationReportModel(
    @SerializedName("token")
    val token: String
) : Serializable
