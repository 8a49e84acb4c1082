package com.landaren.combo.interf

/** The account module: who is logged in (null when no one is). */
interface IAccountModule {
    val loginData: LoginData?
}
