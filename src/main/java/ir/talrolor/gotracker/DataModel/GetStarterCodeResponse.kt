/*
 * Gson fills these immutable fields from the JSON keys status, message and data, and Serializable
 * lets the object be Java-serialized.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GetStarterCodeResponse (
    @SerializedName("status")
    val status: Int,

    @SerializedName("message")
    val message: String,

    @SerializedName("data")
    val data: GetStarterCodeModel
):Serializable
