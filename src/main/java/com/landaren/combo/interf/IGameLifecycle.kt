package com.landaren.combo.interf

/** The game's own stages, handed to every new-style module that implements this. */
interface IGameLifecycle {
    fun onGameInitStart()

    fun onGameInitSuccess()

    fun onGameEnter(userId: String, region: String)

    fun onGameReconnection()

    fun onGameExit()
}
