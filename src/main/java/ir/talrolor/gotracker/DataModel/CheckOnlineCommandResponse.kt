/*
 * Holds the reply that wraps a single CheckOnlineCommandModel under the data key, next to status,
 * message and requestStatus. Gson fills every field by its SerializedName key.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CheckOnlineCommandResponse(
    @SerializedName("status")
    val status: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("requestStatus")
    val requestStatus: Int,
    @SerializedName("data")
    val data: CheckOnlineCommandModel
) : Serializable
