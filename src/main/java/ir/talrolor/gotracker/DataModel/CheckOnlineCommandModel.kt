/*
 * Holds one online command as Gson maps it from JSON: status, a numeric serial, the command text
 * and its response, plus imei and token. It is Serializable so it can be passed in an Intent or
 * Bundle.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CheckOnlineCommandModel(
    @SerializedName("status")
    val status: Int,
    @SerializedName("serial")
    val serial: Int,
    @SerializedName("command")
    val command: String,
    @SerializedName("response")
    val response: String,
    @SerializedName("imei")
    val imei: String,
    @SerializedName("token")
    val token: String
): Serializable
