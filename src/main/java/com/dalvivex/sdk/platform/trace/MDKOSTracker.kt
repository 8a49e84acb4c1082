/*
 * Each method fixes an event name and passes its arguments to track, which records one H5 log
 * event from the event, type, stage and any extra fields.
 */
package com.dalvivex.sdk.platform.trace

import com.landaren.combo.trace.H5LogProxy

/**
 * The overseas SDK's tracking: each event is a flow (login, auto login, age gate, pay, …), its
 * type and its stage, with extra fields.
 */
object MDKOSTracker {
    fun trackLogin(type: Int, stage: Int) = track("login", type, stage)

    fun trackAutoLogin(type: Int, loginType: Int, stage: Int) =
        track("auto_login", type, stage, mapOf("login_type" to loginType))

    /**
     * A null ticket id is still sent, under the key ticket_id.
     */
    @JvmOverloads
    fun traceAgeGate(type: Int, stage: Int, ticketId: String? = null) =
        track("age_gate", type, stage, mapOf("ticket_id" to ticketId))

    fun traceAgeGateBan(type: Int, stage: Int) = track("age_gate_ban", type, stage)

    /**
     * Flows without a type of their own send type 0.
     */
    fun trackUserCenter(stage: Int) = track("user_center", 0, stage)

    fun trackPay(type: Int, stage: Int, ext: Map<String, Any?>) = track("pay", type, stage, ext)

    @JvmOverloads
    fun trackGoodsPlat(stage: Int, ext: Map<String, Any?> = emptyMap()) = track("goods_plat", 0, stage, ext)

    fun trackListAppPayPlat(type: Int, stage: Int) = track("list_pay_plat", type, stage)

    private fun track(event: String, type: Int, stage: Int, ext: Map<String, Any?> = emptyMap()) {
        // The extras are added last, so an extra key named event, type or stage replaces the fixed
        // value.
        H5LogProxy.recordEvent(mapOf("event" to event, "type" to type, "stage" to stage) + ext)
    }
}
