package com.dalvivex.sdk.platform.common.db.dao

import com.landaRen.support.db.DbUtils
import com.landaRen.support.utils.LogUtils
import com.torvinor.openapi.ComboApplication

/** A store of the SDK's database; mDBUtils is null where the database cannot be opened. */
open class BaseDao {
    protected val mDBUtils: DbUtils? = try {
        DbUtils.create(ComboApplication.getContext(), DB_NAME)
    } catch (e: Exception) {
        LogUtils.e("database $DB_NAME cannot be opened", e)
        null
    }

    companion object {
        const val DB_NAME = "sdk_account.db"
    }
}
