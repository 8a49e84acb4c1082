/*
 * Records the cached protocol versions, the display status and an update flag.
 */
package com.torvinor.module.ua.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ProtocolCacheEntity {
    //协议最新版本号
    var major: Long = 0


    //本地存储协议版本号, 比这个版本低是必须要显示的
    var minimum: Long = 0


    //是否需要显示, 1需要显示/用户未接受 -1不需要显示/用户已接受
    @Expose
    @SerializedName("need_show")
    var needShow: Int = 0


    //资料是否已更新
    @Expose
    @SerializedName("is_update")
    var isUpdate: Boolean = false
}
