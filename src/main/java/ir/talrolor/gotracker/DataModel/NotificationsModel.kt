/*
 * Gson fills a notification and its nested tracer. The getter functions and the @JvmField
 * properties read the same backing fields, so a change made through setOpened is visible to both
 * kinds of reader. opened is the only mutable field. It can be set either through setOpened or
 * directly through the property.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One notification (not the MVP model Activity.Notifications.NotificationsModel). Fields are plain
 * @JvmField properties so that the explicit getX() functions below can sit beside them:
 * NotificationsAdapter reads through getters, the presenter through properties. type 1 is a
 * geo-zone notification, 2 an alarm; opened 1 means read. lat and lng are null when the
 * notification has no position.
 */
data class NotificationsModel(
    @JvmField @SerializedName("id")
    val id: Int,
    @JvmField @SerializedName("type")
    val type: Int?,
    @JvmField @SerializedName("is_opened")
    var opened: Int?,
    @JvmField @SerializedName("tracer")
    val tracer: Tracer,
    @JvmField @SerializedName("created_at")
    val createdAt: String?,
    @JvmField @SerializedName("description")
    val description: String?,
    @JvmField @SerializedName("lat")
    val lat: String?,
    @JvmField @SerializedName("lng")
    val lng: String?
) : Serializable {
    fun getType() = type
    /**
     * This returns the raw Int, not a Boolean, so callers must compare it with 1. It is null when
     * the reply had no is_opened value.
     */
    fun isOpened() = opened
    /**
     * This takes a non-null Int, so a notification can be marked read or unread here but can never
     * be set back to null.
     */
    fun setOpened(opened: Int) {
        this.opened = opened
    }
    fun getTracer() = tracer
    fun getCreatedAt() = createdAt
    fun getDescription() = description
    fun getLat() = lat
    fun getLng() = lng

    data class Tracer(
        @JvmField @SerializedName("id")
        val id: Int,
        @JvmField @SerializedName("title")
        val title: String
    ) : Serializable {
        /**
         * This getter is the only accessor for the tracer's title; the tracer id is read through
         * the field.
         */
        fun getTitle() = title
    }
}
