/*
 * Persists an A/B test assignment as two strings in the "passport_os_sp" preferences, under spKey
 * plus "_sceneId" and spKey plus "_configKey", and reads them back as a pair. saveToLocal writes
 * the implementer's own properties. loadFromLocal sits in the companion and takes the key
 * directly, so it needs no instance. The key it is given must equal the spKey used when saving.
 */
package com.torvinor.module.passport.platform.os.abtest

import com.torvinor.module.passport.platform.os.utils.PassportLogUtil
import com.torvinor.openapi.ComboApplication
import com.landaren.platform.utilities.PreferenceUtils

interface IABTestConfigEntity {

    // 实验场景id
    val sceneId: String

    // 配置的值
    val configValue: String

    // 存在本地存储中的key
    val spKey: String

    fun saveToLocal() {
        // With no application context, nothing is written and no error is reported.
        ComboApplication.getContext()?.let { context ->
            PreferenceUtils.saveString(context, "passport_os_sp", "${spKey}_sceneId", sceneId)
            PassportLogUtil.d("Saved sceneId: $sceneId")
            PreferenceUtils.saveString(context, "passport_os_sp", "${spKey}_configKey", configValue)
            PassportLogUtil.d("Saved configValue: $configValue")
        }
    }

    companion object {

        fun loadFromLocal(spKey: String): Pair<String, String>? {
            return try {
                ComboApplication.getContext()?.let { context ->
                    val sceneId = PreferenceUtils.getString(context, "passport_os_sp", "${spKey}_sceneId")
                    val configValue =
                        PreferenceUtils.getString(context, "passport_os_sp", "${spKey}_configKey")
                    // A pair comes back only when both entries exist; a missing context, a missing
                    // value or any thrown exception gives null.
                    if (sceneId != null && configValue != null) {
                        return Pair(sceneId, configValue)
                    }
                }
                null
            } catch (e: Exception) {
                e.printStackTrace()
                PassportLogUtil.d("Error loading from local storage", e)
                null
            }
        }
    }
}
