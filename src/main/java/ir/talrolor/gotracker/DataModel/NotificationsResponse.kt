package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One page of notifications: page is the page these rows belong to, lastPage the server's page
 * count.
 */
data class NotificationsResponse(
    @SerializedName("page")
    val page: Int,
    @SerializedName("last_page")
    val lastPage: Int,
    @SerializedName("data")
    val data: ArrayList<NotificationsModel>
) : Serializable
