/*
 * Maps one invoice from JSON with Gson, each @SerializedName naming its key, and nests a tracer
 * list, a user and an extra object. All four classes are Serializable, so the whole object graph
 * can be Java-serialized.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class InvoiceModel(
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("extra")
    val extra: Extra,
    @SerializedName("id")
    val id: Int,
    @SerializedName("invoice_code")
    val invoiceCode: String,
    @SerializedName("is_paid")
    val isPaid: Int,
    @SerializedName("paid_at")
    val paidAt: String,
    @SerializedName("tracers")
    val tracers: List<Tracer>,
    @SerializedName("transaction_code")
    val transactionCode: Int,
    @SerializedName("updated_at")
    val updatedAt: String,
    @SerializedName("user")
    val user: User,
    @SerializedName("user_id")
    val userId: Int
):Serializable {
    data class Tracer(
        @SerializedName("amount")
        val amount: Int,
        @SerializedName("expires_at")
        val expiresAt: String,
        @SerializedName("id")
        val id: Int,
        @SerializedName("imei")
        val imei: String,
        @SerializedName("installed_at")
        val installedAt: String,
        @SerializedName("jexpiresAt")
        val jexpiresAt: String,
        @SerializedName("serial")
        val serial: String,
        @SerializedName("title")
        val title: String
    ):Serializable

    data class User(
        @SerializedName("created_at")
        val createdAt: String,
        @SerializedName("email")
        val email: Any,
        @SerializedName("id")
        val id: Int,
        @SerializedName("mcode")
        val mcode: String,
        @SerializedName("mobile")
        val mobile: String,
        @SerializedName("name")
        val name: String
    ):Serializable

    data class Extra(
        @SerializedName("total")
        val total: Int
    ):Serializable
}
