/*
 * Carries one accept or deny action on an agreement and flattens it into a map of string request
 * fields.
 */
package com.torvinor.module.ua.entity

class OperateAgreementEntity {
    var uid: String? = ""
    var token: String? = ""
    var agreementId: Int = 0
    var agreementVersion: Int = 0
    var operation: String = ""

    object Operation {
        const val ACCEPT: String = "ACCEPT"
        const val DENY: String = "DENY"
    }

    /**
     * A null uid or token becomes an empty string and the ints become decimal text, e.g.
     * agreementId 7 gives "7".
     */
    fun toMap(): MutableMap<String, String> {
        val infoMap: MutableMap<String, String> = HashMap()
        infoMap["agreement_id"] = this.agreementId.toString()
        infoMap["agreement_version"] = this.agreementVersion.toString()
        infoMap["operation"] = this.operation
        infoMap["token"] = this.token ?: ""
        infoMap["uid"] = this.uid ?: ""
        return infoMap
    }
}
