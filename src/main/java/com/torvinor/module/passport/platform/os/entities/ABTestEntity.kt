/*
 * Gson-mapped A/B test response. config_id and period_id map to snake_case JSON fields, and
 * configs defaults to an empty map when built from Kotlin.
 */
package com.torvinor.module.passport.platform.os.entities

import com.google.gson.annotations.SerializedName
import java.util.HashMap

data class ABTestEntity(
    val code: String?,
    val type: Int?,
    @SerializedName("config_id")
    val configId: String?,
    @SerializedName("period_id")
    val periodId: String?,
    val version: String?,
    val configs: HashMap<String, String> = hashMapOf()
)
