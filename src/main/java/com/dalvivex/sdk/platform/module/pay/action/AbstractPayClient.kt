package com.dalvivex.sdk.platform.module.pay.action

/** One payment, from its start to the answer to the game. */
abstract class AbstractPayClient {
    abstract fun pay()
}
