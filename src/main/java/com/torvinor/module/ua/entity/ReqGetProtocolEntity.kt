/*
 * A protocol request whose versions start at 0 and whose fields can be turned into a string map.
 */
package com.torvinor.module.ua.entity

import com.google.gson.annotations.SerializedName

class ReqGetProtocolEntity(
    appid: String,
    val language: String,
    @field:SerializedName(value = "channel_id") var channelId: String?,
) {
    @SerializedName(value = "app_id")
    val appid: String
    var major: Long = 0
    var minimum: Long = 0

    init {
        this.appid = appid
    }

    /**
     * major and minimum go in as decimal text, e.g. 3 and 0 give "3" and "0", while appid and
     * language go in unchanged.
     */
    fun toMap(): MutableMap<String, String> {
        val infoMap: MutableMap<String, String> = HashMap()
        infoMap["app_id"] = this.appid
        infoMap["language"] = this.language
        infoMap["major"] = this.major.toString()
        infoMap["minimum"] = this.minimum.toString()
        infoMap["channel_id"] = channelId + ""
        return infoMap
    }
}
