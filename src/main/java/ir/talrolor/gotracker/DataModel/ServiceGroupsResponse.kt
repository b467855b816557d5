/*
 * Gson's reply listing service groups: status is the server's code, and data is a mutable
 * ArrayList.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ServiceGroupsResponse(
    @SerializedName("status")
    val status: Int,
    @SerializedName("data")
    val data: ArrayList<ServiceGroupsModel>
) : Serializable
