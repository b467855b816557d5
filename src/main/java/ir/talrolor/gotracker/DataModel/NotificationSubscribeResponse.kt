/*
 * Gson's shape for a push subscription reply: data wraps a single key_md5 string, exposed as
 * keyMd5.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class NotificationSubscribeResponse(
    @SerializedName("data")
    val data: Data
) : Serializable {
    data class Data(
        @SerializedName("key_md5")
        val keyMd5: String
    ) : Serializable
}
