/*
 * Holds one tracker's record as parsed from JSON by Gson, with each property bound to its JSON key
 * through SerializedName rather than by its Kotlin name. Two nested records, Usage and Type,
 * describe the tracker's usage and type. The position and status fields (last coordinates, speed,
 * course, acc, satellite count, last sent, colour, expiry flag) are var, so they can be updated
 * after parsing while the other fields stay fixed.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only lastLng and lastLat are nullable, and both keep coordinates as text, so callers must check
 * for null and parse them before using them as numbers. The flags isUsed, status and isExpired are
 * plain Int values, not Boolean.
 */
data class TracerModel(
    @SerializedName("id"             ) val id            : Int,
    @SerializedName("imei"           ) val imei          : String,
    @SerializedName("starter"        ) val starter       : String,
    @SerializedName("serial"         ) val serial        : String,
    @SerializedName("manufacturer"   ) val manufacturer  : String,
    @SerializedName("user_id"        ) val userId        : Int,
    @SerializedName("type_id"        ) val typeId        : Int,
    @SerializedName("admin_id"       ) val adminId       : Int,
    @SerializedName("usage_id"       ) val usageId       : Int,
    @SerializedName("title"          ) val title         : String,
    @SerializedName("driver_name"    ) val driverName    : String,
    @SerializedName("sim_number"     ) val simNumber     : String,
    @SerializedName("fuel_usage"     ) val fuelUsage     : String,
    @SerializedName("last_lng"       ) var lastLng       : String?,
    @SerializedName("last_lat"       ) var lastLat       : String?,
    @SerializedName("last_speed"     ) var lastSpeed     : Int,
    @SerializedName("last_course"    ) var lastCourse    : Int,
    @SerializedName("last_acc"       ) var lastAcc       : Int,
    @SerializedName("last_sat_count" ) var lastSatCount  : Int,
    @SerializedName("is_used"        ) val isUsed        : Int,
    @SerializedName("status"         ) val status        : Int,
    @SerializedName("created_at"     ) val createdAt     : String,
    @SerializedName("updated_at"     ) val updatedAt     : String,
    @SerializedName("last_sent"      ) var lastSent      : String,
    @SerializedName("installed_at"   ) val installedAt   : String,
    @SerializedName("manufactured_at") val manufacturedAt: String,
    @SerializedName("expires_at"     ) val expiresAt     : String,
    @SerializedName("data_color"     ) var dataColor     : String,
    @SerializedName("is_expired"     ) var isExpired     : Int,
    @SerializedName("usage"          ) val usage         : Usage,
    @SerializedName("type"           ) val type          : Type,

) : Serializable {
    // This must be Serializable too, because Java serialization of a TracerModel writes the usage
    // field and throws NotSerializableException if its class is not serializable.
    data class Usage (

        @SerializedName("id"         ) val id        : Int,
        @SerializedName("name"       ) val name      : String,
        @SerializedName("code"       ) val code      : String,
        @SerializedName("created_at" ) val createdAt : String,
        @SerializedName("updated_at" ) val updatedAt : String

    ): Serializable

    // Has the same five keys as Usage but is a separate class, and is Serializable for the same
    // reason, since it is written with the type field.
    data class Type (

        @SerializedName("id"         ) val id        : Int,
        @SerializedName("name"       ) val name      : String,
        @SerializedName("code"       ) val code      : String,
        @SerializedName("created_at" ) val createdAt : String,
        @SerializedName("updated_at" ) val updatedAt : String

    ): Serializable

}
