/*
 * Gson maps the strings "HD" and "SD" to these constants, while UNKNOWN keeps its constant name.
 */
package ch.sunrise.sunrisetv.model.enums;

import com.google.gson.annotations.SerializedName;

public enum Quality {
    @SerializedName("HD")
    HD,
    @SerializedName("SD")
    SD,
    UNKNOWN
}
