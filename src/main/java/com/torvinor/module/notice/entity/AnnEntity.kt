package com.torvinor.module.notice.entity

import com.google.gson.annotations.SerializedName

/** One notice of the notice server's list: whether it asks for a red point, at which version, and whether the page has read it. */
class AnnEntity {
    @SerializedName("ann_id")
    var annId: Int = 0

    /** 1 when the notice shows a red point until it is read. */
    @SerializedName("remind")
    var remind: Int = 0

    @SerializedName("remind_ver")
    var remindVersion: Int = 0

    @SerializedName("is_consumed")
    var isConsumed: Boolean = false
}
