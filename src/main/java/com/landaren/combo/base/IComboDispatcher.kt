package com.landaren.combo.base

/**
 * A new-style module's entry for the game's calls. invoke answers later through a callback
 * made for callbackIndex (a negative index asks for no answer); invokeReturn answers at once.
 */
interface IComboDispatcher {
    fun invoke(functionName: String, params: String?, callbackIndex: Int)

    fun invokeReturn(functionName: String, params: String?): String
}
