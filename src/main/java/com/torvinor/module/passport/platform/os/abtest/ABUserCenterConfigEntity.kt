/*
 * Holds which user-center variant an A/B scene assigned and restores it from local preferences.
 * Saving goes through the interface's saveToLocal, which stores sceneId and the variant string
 * under keys built from USER_CENTER_SP_KEY. loadABTestResult reads that pair back and maps the
 * string to an enum.
 */
package com.torvinor.module.passport.platform.os.abtest

data class ABUserCenterConfigEntity(
    override val sceneId: String,
    val userCenterType: UserCenterType,
) : IABTestConfigEntity {

    enum class UserCenterType(val value: String) {
        V1("v1"),
        V2("v2");

        companion object {
            fun fromValue(value: String?): UserCenterType {
                // A null or unrecognised stored value falls back to V1, so loading never fails on
                // a bad variant string.
                return UserCenterType.values().find { it.value == value } ?: V1
            }

            val ABKey get() = "userCenterType"
        }
    }

    override val configValue: String
        get() = userCenterType.value

    override val spKey: String
        get() = USER_CENTER_SP_KEY

    companion object {
        const val USER_CENTER_SP_KEY = "user_center_sp_key"

        fun loadABTestResult(): ABUserCenterConfigEntity? {
            val loadedValue = IABTestConfigEntity.loadFromLocal(USER_CENTER_SP_KEY) ?: return null
            return ABUserCenterConfigEntity(
                sceneId = loadedValue.first,
                userCenterType = UserCenterType.fromValue(loadedValue.second),
            )
        }
    }
}
