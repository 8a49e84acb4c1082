package com.torvinor.module.share

object ShareResult {
    private const val BASE = -300
    /**
     * Failure codes count down from BASE, so SHARE_SHARE_FAILED is -301.
     */
    const val SHARE_SHARE_FAILED = BASE - 1
    const val SHARE_SHARE_NOT_INSTALLED = BASE - 2
    const val SHARE_SHARE_CANCEL = BASE - 3
}
