/*
 * Gson maps this record from the imei, starter, serial and data_color keys. Unlike
 * CheckOnlineCommandModel, serial here is a String and not an Int.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GetStarterCodeModel(
    @SerializedName("imei")
    val imei: String,
    @SerializedName("starter")
    val starter: String,
    @SerializedName("serial")
    val serial: String,
    @SerializedName("data_color")
    val dataColor: String
) : Serializable
