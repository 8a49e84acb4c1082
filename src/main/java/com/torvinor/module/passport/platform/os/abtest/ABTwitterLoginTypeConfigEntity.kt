/*
 * Holds one A/B test result that picks between two Twitter login variants and rebuilds it from
 * local storage. loadABTestResult reads a stored pair under TWITTER_LOGIN_TYPE_SP_KEY, turns the
 * first element into sceneId and maps the second through fromValue. Null is returned when nothing
 * is stored. spKey and configValue expose the key and variant string through IABTestConfigEntity,
 * whose default saveToLocal this class calls unchanged.
 */
package com.torvinor.module.passport.platform.os.abtest

import android.content.Context
import com.landaren.platform.account.oversea.sdk.data.remote.entity.IABTestConfigEntity

data class ABTwitterLoginTypeConfigEntity(
    override val sceneId: String,
    val twitterLoginType: TwitterLoginType
) : IABTestConfigEntity {

    enum class TwitterLoginType(val value: String) {
        V1(value = "v1"),
        V2(value = "v2");

        companion object {
            fun getABKey(): String = "twitterLoginType"

            // Unknown or missing values fall back to V1
            fun fromValue(
                value: String?
            ): TwitterLoginType {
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
        const val TWITTER_LOGIN_TYPE_SP_KEY = "twitter_login_type_sp_key"

        fun loadABTestResult(
            context: Context
        ): ABTwitterLoginTypeConfigEntity? {
            return IABTestConfigEntity.loadFromLocal(
                context,
                TWITTER_LOGIN_TYPE_SP_KEY
            )?.let {
                // For example, a stored second value of "v3" becomes V1, so a loaded entity always
                // carries a known variant.
                ABTwitterLoginTypeConfigEntity(it.first, TwitterLoginType.fromValue(it.second))
            }
        }
    }

    override val spKey: String?
        get() = TWITTER_LOGIN_TYPE_SP_KEY

    /**
     * Only calls the interface default, so saving works the same as in the interface.
     */
    override fun saveToLocal(context: Context) {
        super.saveToLocal(context)
    }

    /**
     * Gives "v1" or "v2", the same strings that fromValue matches when the result is loaded again.
     */
    override val configValue: String
        get() = this.twitterLoginType.value

}
