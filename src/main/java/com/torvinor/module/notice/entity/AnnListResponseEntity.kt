package com.torvinor.module.notice.entity

import com.google.gson.annotations.SerializedName

/** The notice server's list of notices, grouped by kind (the reply of getAnnList, and what the page pushes). */
class AnnListResponseEntity {
    @SerializedName("list")
    var annList: List<AnnType>? = null

    class AnnType {
        @SerializedName("list")
        var list: List<AnnEntity>? = null
    }
}
