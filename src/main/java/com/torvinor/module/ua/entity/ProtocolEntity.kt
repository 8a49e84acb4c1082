/*
 * Describes one protocol: app id, user and privacy agreement strings, creation time, language, and
 * the major and minimum versions.
 */
package com.torvinor.module.ua.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ProtocolEntity {
    //协议id
    var id: Long = 0

    //应用app_id
    @Expose
    @SerializedName("app_id")
    var appid: Long = 0

    //用户协议
    @Expose
    @SerializedName("user_proto")
    var userProto: String? = null


    //隐私协议
    @Expose
    @SerializedName("priv_proto")
    var privProto: String? = null


    //创建时间
    @Expose
    @SerializedName("create_time")
    var createTime: Long = 0


    //语言
    var language: String? = null

    //协议最新版本号
    var major: Long = 0


    //本地存储协议小版本号
    var minimum: Long = 0
}
