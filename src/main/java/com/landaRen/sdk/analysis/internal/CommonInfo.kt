/*
 * Holds the device and app fields attached to each event, serialized by Gson under the snake_case
 * names given in SerializedName; the string fields start empty, so unset ones serialize as empty
 * text.
 */
package com.landaRen.sdk.analysis.internal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CommonInfo {
    @SerializedName("user_id")
    @Expose
    var userId = ""

    @SerializedName("platform")
    @Expose
    var platform = ""

    @SerializedName("device_name")
    @Expose
    var deviceName = ""

    @SerializedName("system_version")
    @Expose
    var systemVersion = ""

    @SerializedName("device_id")
    @Expose
    var deviceId = ""

    @SerializedName("app_version")
    @Expose
    var appVersion = ""

    @SerializedName("pkg_channel")
    @Expose
    var pkgChannel = ""

    @SerializedName("extra_info")
    @Expose
    var extraInfo: ExtraInfo? = null
}
