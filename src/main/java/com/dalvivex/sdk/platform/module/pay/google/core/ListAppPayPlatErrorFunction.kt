/*
 * Error callback for the listAppPayPlat request. It ignores the throwable and only records a
 * tracker event with fixed arguments. Because it is an object, its director field is shared by all
 * callers.
 */
package com.dalvivex.sdk.platform.module.pay.google.core

import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.dalvivex.sdk.platform.trace.MDKOSTracker

import kotlin.jvm.functions.Function1

internal object ListAppPayPlatErrorFunction : Function1<Throwable, Unit> {
    // 热修复运行时注入，非空时可重定向方法调用
    @JvmField
    var m__m: RuntimeDirector? = null

    override fun invoke(e: Throwable) {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, e)
            return
        }
        MDKOSTracker.trackListAppPayPlat(1, 3)
    }
}
