/*
 * Gson builds a service group from its id, its name and its usage Type. The getter functions and
 * the @JvmField fields return the same values, so both kinds of caller always agree. None of the
 * fields can change after parsing.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Fields are plain @JvmField properties so that the explicit getX() functions below can sit beside
 * them: ServicesAdapter reads groups through getters, the add and edit screens through properties.
 */
data class ServiceGroupsModel(
    @JvmField @SerializedName("id")
    val id: Int,
    @JvmField @SerializedName("name")
    val name: String,
    @JvmField @SerializedName("type")
    val type: Type
) : Serializable {
    fun getName() = name
    fun getType() = type

    /**
     * name is the kind of usage (shown before "left"), value its unit (shown after the amount).
     */
    data class Type(
        @JvmField @SerializedName("name")
        val name: String,
        @JvmField @SerializedName("value")
        val value: String
    ) : Serializable {
        /**
         * Type has no id of its own, so as data classes, two Types with the same name and value
         * compare equal.
         */
        fun getName() = name
        fun getValue() = value
    }
}
