package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The user without roles, as the profile calls return it.
 */
data class ProfileModel(
    @SerializedName("name")
    val name: String?,

    @SerializedName("mobile")
    val mobile: String?,

    @SerializedName("mcode")
    val mcode: String?,

    @SerializedName("photo")
    val photo: String?,

    @SerializedName("status")
    val status: Int?
) : Serializable
