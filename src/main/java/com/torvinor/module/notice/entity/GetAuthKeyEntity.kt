package com.torvinor.module.notice.entity

import com.google.gson.annotations.SerializedName

/** The key with which the notice page reads the player's own notices. */
class GetAuthKeyEntity {
    var authkey: String? = null

    @SerializedName("authkey_ver")
    var authkeyVer: Int = 0

    @SerializedName("sign_type")
    var signType: Int = 0
}
