/*
 * Gson reads the login payload into LoginModel through the @SerializedName keys, and Role keeps
 * only each role's slug. Both are Serializable. The user's name, mobile, photo and status can
 * change after parsing; roles and mcode cannot.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The user, as login returns it and as it is stored under the "profile" preference.
 */
data class LoginModel(
    @SerializedName("roles")
    val roles: List<Role>,

    @SerializedName("name")
    var name: String?,

    @SerializedName("mobile")
    var mobile: String?,

    @SerializedName("mcode")
    val mcode: String?,

    @SerializedName("photo")
    var photo: String?,

    @SerializedName("status")
    var status: Int?
) : Serializable {
    data class Role(
        @SerializedName("slug")
        val slug: String
    ) : Serializable
}
