/*
 * Holds one A/B test result that picks between two user-center variants and rebuilds it from local
 * storage. loadABTestResult reads a stored pair under USER_CENTER_SP_KEY, turns the first element
 * into sceneId and maps the second through fromValue, giving null when nothing is stored. spKey
 * and configValue expose that same key and the variant string through IABTestConfigEntity.
 */
package com.landaren.platform.account.oversea.sdk.data.remote.entity

import android.content.Context

data class ABUserCenterConfigEntity(
    override val sceneId: String,
    val userCenterType: UserCenterType
) : IABTestConfigEntity {

    enum class UserCenterType(val value: String) {
        V1(value = "v1"),
        V2(value = "v2");

        companion object {

            fun getABKey(): String = "userCenterType"

            // Unknown or missing values fall back to V1
            fun fromValue(value: String?): UserCenterType {
                return values().find {
                    it.value == value
                } ?: V1
            }
        }
    }

    companion object {
        /**
         * Both loadABTestResult and spKey use this key, so the stored and loaded results stay in
         * one slot.
         */
        const val USER_CENTER_SP_KEY = "user_center_sp_key"

        fun loadABTestResult(
            context: Context
        ): ABUserCenterConfigEntity? =
            IABTestConfigEntity.loadFromLocal(
                context,
                USER_CENTER_SP_KEY
            )?.let {
                // For example, a stored pair of a scene id and "v2" yields V2.
                ABUserCenterConfigEntity(it.first, UserCenterType.fromValue(it.second))
            }
    }

    override val spKey: String?
        get() = USER_CENTER_SP_KEY

    override val configValue: String
        get() = userCenterType.value
}
