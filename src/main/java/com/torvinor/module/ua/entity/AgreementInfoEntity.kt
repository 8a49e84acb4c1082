/*
 * Models one marketing agreement as Gson reads it: id, version, display reason, content link and
 * user status, plus string constants for the title and status values.
 */
package com.torvinor.module.ua.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AgreementInfoEntity {
    @Expose
    @SerializedName("agreement_id")
    var agreementId: Int = 0

    @Expose
    @SerializedName("agreement_version")
    var agreementVersion: Int = 0

    @Expose
    @SerializedName("show_dialog_reason")
    var reason: String = ""

    @Expose
    @SerializedName("content_url")
    var contentUrl: String = ""

    @Expose
    @SerializedName("user_status")
    var userStatus: String = ""

    /**
     * Has no Gson annotations, so under excludeFieldsWithoutExposeAnnotation it is skipped and
     * stays empty until code sets it.
     */
    var title: String = ""

    object Title {
        const val NEW_AGREEMENT: String = "NEW_AGREEMENT"

        const val AGREEMENT_UPDATE: String = "AGREEMENT_UPDATE"
    }

    object UserStatus {
        const val ACCEPTED: String = "ACCEPTED"
        const val DENIED: String = "DENIED"
    }
}
