/*
 * Gson builds one service from the server's JSON, including its full group and a nested tracer
 * summary. Every field is read-only, so an edit means building a new ServiceModel. startedAt and
 * duration stay raw strings and left is a Double, so any date or unit handling happens in the code
 * that reads them.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Fields are plain @JvmField properties so that the explicit getX() functions below can sit beside
 * them: ServicesAdapter reads services through getters, the presenters and views through
 * properties. The tracer id comes both flat (tracer_id) and inside tracer.
 */
data class ServiceModel(
    @JvmField @SerializedName("id")
    val id: Int,
    @JvmField @SerializedName("tracer_id")
    val tracerId: Int,
    @JvmField @SerializedName("title")
    val title: String,
    @JvmField @SerializedName("duration")
    val duration: String,
    @JvmField @SerializedName("started_at")
    val startedAt: String,
    @JvmField @SerializedName("left")
    val left: Double,
    @JvmField @SerializedName("group")
    val group: ServiceGroupsModel,
    @JvmField @SerializedName("tracer")
    val tracer: Tracer
) : Serializable {
    fun getTitle() = title
    fun getStartedAt() = startedAt
    fun getLeft() = left
    fun getGroup() = group
    fun getTracer() = tracer

    /**
     * This is a separate type from NotificationsModel.Tracer even though the fields match, so
     * values of the two types cannot be swapped for each other.
     */
    data class Tracer(
        @JvmField @SerializedName("id")
        val id: Int,
        @JvmField @SerializedName("title")
        val title: String
    ) : Serializable {
        fun getTitle() = title
    }
}
