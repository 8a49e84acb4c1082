package com.dalvivex.sdk.platform.module.pay.webcheckout

/** A web checkout's new order token after a reload, with its order number. */
data class JwtReloadResult(val jwt: String, val orderNo: String)
