package com.torvinor.module.passport.platform.os.entities

/** The passport's A/B tests that the product runs: the result's config key and its scene id. */
data class ComboABTestConfigEntity(
    val scenes: Map<String, String> = emptyMap()
)
