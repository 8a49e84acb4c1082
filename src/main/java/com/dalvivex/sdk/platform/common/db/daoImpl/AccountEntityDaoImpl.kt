package com.dalvivex.sdk.platform.common.db.daoImpl

import com.dalvivex.sdk.platform.entity.AccountEntity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.landaRen.support.utils.PreferenceTools
import com.torvinor.openapi.ComboApplication

/**
 * The accounts that logged in on this device, the last one first, kept in the SDK's
 * preferences. An account is one row per uid and type; each row has its own id.
 */
class AccountEntityDaoImpl {
    /** Saves the account as the last one logged in: into its own row (by id, else uid and type) or a new one. */
    fun saveOrUpdate(account: AccountEntity): AccountEntity {
        val rows = all().toMutableList()
        val old = rows.firstOrNull { it.id != 0 && it.id == account.id }
            ?: rows.firstOrNull { it.uid == account.uid && it.type == account.type }
        account.id = old?.id ?: ((rows.maxOfOrNull { it.id } ?: 0) + 1)
        rows.remove(old)
        rows.add(0, account)
        PreferenceTools.saveString(ComboApplication.getContext(), KEY, gson.toJson(rows))
        return account
    }

    fun all(): List<AccountEntity> {
        val json = PreferenceTools.getString(ComboApplication.getContext(), KEY) ?: return emptyList()
        return gson.fromJson(json, object : TypeToken<List<AccountEntity>>() {}.type)
    }

    /** The account that logged in last. */
    fun latest(): AccountEntity? = all().firstOrNull()

    fun findByUid(uid: String?): AccountEntity? = all().firstOrNull { it.uid == uid }

    fun countByTypes(vararg types: Int): Long = all().count { it.type in types }.toLong()

    private companion object {
        const val KEY = "os_accounts"
        val gson = Gson()
    }
}
