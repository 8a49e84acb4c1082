package com.dalvivex.sdk.platform.module.agegate

/** What the age gate found for a login: the age-gate payload and whether the login may go on. */
class AgeEntity(val payload: String?, val passed: Boolean)
