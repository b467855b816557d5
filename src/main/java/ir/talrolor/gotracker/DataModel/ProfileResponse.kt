/*
 * Gson's profile reply; data is null when the reply has no data key.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ProfileResponse(
    @SerializedName("data")
    val data: ProfileModel?
) : Serializable
