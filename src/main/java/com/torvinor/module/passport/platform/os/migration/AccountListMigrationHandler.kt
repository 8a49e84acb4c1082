package com.torvinor.module.passport.platform.os.migration

import com.landaRen.support.utils.PreferenceTools
import com.torvinor.openapi.ComboApplication

/** Whether the older login's account list was already moved into the passport's sign-in history. */
object AccountListMigrationHandler {
    private const val KEY = "passport_os_account_list_migrated"

    fun getAccountListMigrationStatus(): Boolean = PreferenceTools.getBoolean(ComboApplication.getContext(), KEY)

    fun setAccountListMigrationStatus(status: Boolean) {
        PreferenceTools.saveBoolean(ComboApplication.getContext(), KEY, status)
    }
}
