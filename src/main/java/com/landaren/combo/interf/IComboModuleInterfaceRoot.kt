package com.landaren.combo.interf

import android.app.Application

/** What every new-style module gets from the framework: the app's start and the settings. */
interface IComboModuleInterfaceRoot {
    fun init(context: Application)

    fun setEnvironment(env: Int)

    fun setLanguage(lang: String)
}
