package com.landaren.combo.interf

/** The account module as the SDK's other modules use it. */
interface IAccountModuleInternal : IAccountModule {
    /** The login is no longer valid (token refused, account gone): forget it and tell the game. */
    fun invalidLoginState()
}
