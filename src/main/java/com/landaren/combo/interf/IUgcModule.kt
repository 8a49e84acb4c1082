package com.landaren.combo.interf

import com.landaren.combo.base.IInvokeCallback

/** The UGC module: the user's token for the UGC servers, and the community agreement. */
interface IUgcModule : IComboModuleInterfaceRoot, IGameLifecycle {
    fun setToken(token: String)

    /** params: the call's params, {"scheme_domain": the UGC servers' address}. */
    fun showBbsAgreement(params: String, callback: IInvokeCallback)
}
