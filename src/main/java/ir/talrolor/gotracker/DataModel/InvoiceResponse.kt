/*
 * Gson-parsed wrapper holding an invoice list under data and a numeric status.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class InvoiceResponse(
    @SerializedName("data")
    val data: ArrayList<InvoiceModel>,
    @SerializedName("status")
    val status: Int
):Serializable
