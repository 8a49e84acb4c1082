/*
 * Pinterest step config, adding a key for the send-with-package step.
 */
package com.landaren.sora.share.core

object PinterestCompatConfig: ShareStepCompatConfig("SoraShare-Pinterest") {
    const val STEP_SEND_WITH_PACKAGE = "send_with_package_step"
}
