package com.dalvivex.sdk.platform.module.agegate

/**
 * What the age gate found for a login: the age-gate payload, whether the login may go on, and by
 * when the age must be confirmed.
 */
class AgeEntity(val payload: String?, val passed: Boolean, val time: String = "")
