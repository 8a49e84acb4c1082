package com.torvinor.framework

import com.landaren.combo.config.ConfigCenter
import com.torvinor.support.constants.ComboConfigKeys

/** The SDK's handling of the game engine. */
object TorviNor {
    /**
     * Whether the engine gets its focus back by itself when an SDK window closes (product switch
     * RESUME_UNITY_FOCUS); if not, SDK windows hand the focus on to the game's activity.
     */
    fun fixResumeUnity(): Boolean =
        ConfigCenter.prodConfig().config[ComboConfigKeys.RESUME_UNITY_FOCUS]?.toString() == "true"
}
