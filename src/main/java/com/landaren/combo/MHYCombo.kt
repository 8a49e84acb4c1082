package com.landaren.combo

import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.interf.IAccountModule

/** The SDK's modules as other modules reach them. */
object MHYCombo {
    const val ACCOUNT = "account"

    /** The module registered as ACCOUNT, if it is an account module. */
    fun accountModule(): IAccountModule? = ComboInternal.module(ACCOUNT) as? IAccountModule
}
