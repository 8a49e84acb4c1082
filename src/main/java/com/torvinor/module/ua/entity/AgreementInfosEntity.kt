/*
 * Wraps the marketing_agreements list, which stays null if that JSON field is absent.
 */
package com.torvinor.module.ua.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AgreementInfosEntity {
    @Expose
    @SerializedName("marketing_agreements")
    var infoEntities: List<AgreementInfoEntity>? = null
}
