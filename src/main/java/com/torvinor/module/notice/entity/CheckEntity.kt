package com.torvinor.module.notice.entity

import com.google.gson.annotations.SerializedName

/** The reply of checkPopNotice: red points, their text, and whether a pop-up notice waits. */
class CheckEntity {
    var remind: Boolean = false

    @SerializedName("important_remind")
    var importantRemind: Boolean = false

    @SerializedName("red_point_text")
    var redPointText: String? = null

    var alert: Boolean = false
}
