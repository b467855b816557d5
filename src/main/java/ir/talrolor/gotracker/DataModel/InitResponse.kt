/*
 * Gson parses a nested JSON response into these immutable classes through the @SerializedName
 * keys, and each level implements Serializable, so the whole tree can be Java-serialized.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class InitResponse (
    @SerializedName("data")
    val data: Data
): Serializable {
    data class Data (
        @SerializedName("android")
        val android: Android,

        @SerializedName("base_url")
        val baseUrl: String,

        @SerializedName("base_url_socket")
        val baseUrlSocket: String,

        @SerializedName("iran_time_difference")
        val iranTimeDifference: Int
    ):Serializable{
        data class Android (
            @SerializedName("URL")
            val url: String,

            @SerializedName("update_message")
            val updateMessage: String,

            @SerializedName("version")
            val version: String,

            @SerializedName("force")
            val force: Int
        ):Serializable
    }
}
