/*
 * Gson reads an online-command reply here: status and message exactly as the server sent them, and
 * a non-null data object whose only field is the request token.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The same envelope as GetStarterCodeResponse. data holds the request token that
 * check/{token} is polled with.
 */
data class SendOnlineCommandResponse(
    @SerializedName("status")
    val status: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("data")
    val data: SendOnlineCommandModel
) : Serializable

data class SendOnlineCommandModel(
    @SerializedName("token")
    val token: String
) : Serializable
