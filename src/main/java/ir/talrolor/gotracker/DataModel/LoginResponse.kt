/*
 * Gson's login reply, which holds the access token and the user; data is null when the reply has
 * no data key.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class LoginResponse(
    @SerializedName("token")
    val token: String,

    @SerializedName("data")
    val data: LoginModel?
) : Serializable
