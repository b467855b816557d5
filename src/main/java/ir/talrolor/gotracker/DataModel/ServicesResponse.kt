/*
 * Gson's reply with a status and the list of services, held in a mutable ArrayList.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ServicesResponse(
    @SerializedName("status")
    val status: Int,
    @SerializedName("data")
    val data: ArrayList<ServiceModel>
) : Serializable
