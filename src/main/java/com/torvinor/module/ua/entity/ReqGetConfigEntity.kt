/*
 * A config request body whose appid and channelId serialize as app_id and channel_id.
 */
package com.torvinor.module.ua.entity

import com.google.gson.annotations.SerializedName

class ReqGetConfigEntity(appid: String, @field:SerializedName(value = "channel_id") val channelId: String, val client: String) {
    @SerializedName(value = "app_id")
    val appid: String = appid
}
