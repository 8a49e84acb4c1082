/*
 * Gives the Twitter share steps constant names (kit, official compose, send with or without a
 * package) and passes "SoraShare-Twitter" to ShareStepCompatConfig.
 */
package com.landaren.sora.share.core

object TwitterCompatConfig : ShareStepCompatConfig("SoraShare-Twitter") {
    const val STEP_TWITTER_KIT: String = "twitter_kit_step"
    const val STEP_OFFICIAL_COMPOSE: String = "official_compose_step"
    const val STEP_SEND_WITH_PACKAGE: String = "send_with_package_step"
    const val STEP_SEND_WITHOUT_PACKAGE: String = "send_without_package_step"
}
