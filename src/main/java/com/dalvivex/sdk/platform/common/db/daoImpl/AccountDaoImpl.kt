/*
 * Stores and reads Account rows through the mDBUtils handle inherited from BaseDao, keeping rows
 * in the table in their encrypt() form and handing decrypted accounts back to callers. Writes
 * encrypt a clone before saving, and uid lookups and deletes first encrypt the uid with AESUtils
 * so it can be compared with stored values. Reads decrypt each row after the query. Multi-type
 * queries build one selector with a where on the first type and an or on each later type, ordered
 * by login_time. When mDBUtils is null, writes do nothing and reads yield null or 0; the methods
 * that catch exceptions only log them.
 */
package com.dalvivex.sdk.platform.common.db.daoImpl

import com.torvinor.support.base.utils.AESUtils
import com.landaRen.support.db.sqlite.Selector
import com.landaRen.support.db.sqlite.WhereBuilder
import com.landaRen.support.utils.LogUtils
import com.dalvivex.sdk.platform.common.db.dao.AccountDao
import com.dalvivex.sdk.platform.common.db.dao.BaseDao
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.Account

internal class AccountDaoImpl : BaseDao(), AccountDao {

    /**
     * Finds an existing row by comparing login_account with the encrypted login account. On a hit,
     * that row's id is copied into both the caller's account and the encrypted copy so update()
     * overwrites it; otherwise saveBindingId inserts the copy.
     */
    override fun saveOrUpdate(account: Account): Account {
        try {
            val encryptAccount = account.clone().encrypt()
            val dbAccount = mDBUtils?.findFirst(
                Selector.from(Account::class.java)
                    .where("login_account", "=", encryptAccount.loginAccount)
            ) as Account?
            if (dbAccount == null) {
                mDBUtils?.saveBindingId(encryptAccount)
            } else {
                account.id = dbAccount.id
                encryptAccount.id = dbAccount.id
                mDBUtils?.update(encryptAccount)
            }
        } catch (e: Exception) {
            // Any failure here is only logged, so the caller gets the account back with no sign
            // that nothing was stored.
            LogUtils.d("saveOrUpdate fail because encrypt fail,and account is ${account}", e)
        }

        // The argument is returned, not the clone that was encrypted and saved, so after an update
        // it carries the row's id.
        return account

    }

    override fun count(type: Int): Long {
        return mDBUtils?.count(
            Selector.from(Account::class.java)
                .where("type", "=", type)
        ) ?: 0
    }

    /**
     * For types (1, 2) the selector gets where type = 1 and then or type = 2. With no types, no
     * condition is added.
     */
    override fun countByTypes(vararg types: Int): Long {
        return if (mDBUtils != null) {
            var selector = Selector.from(Account::class.java)
            for (index in types.indices) {
                if (index == 0) {
                    selector.where("type", "=", types[index])
                } else {
                    selector.or("type", "=", types[index])
                }
            }
            mDBUtils!!.count(selector)
        } else {
            0
        }
    }

    override fun getAllByTypeOrderByLoginTime(type: Int): List<Account>? {
        /**
         * 先将如何账号登录的账号取出来
         */
        val encryptedList: List<Account>? = mDBUtils?.findAll(
            Selector.from(Account::class.java)
                .where("type", "=", type)
                .orderBy("login_time", true)
        )

        return getDecryptedList(encryptedList = encryptedList)
    }

    override fun getAllByTypesOrderByLoginTime(vararg types: Int): List<Account>? {
        /**
         * 先将如何账号登录的账号取出来
         */

        var selector = Selector.from(Account::class.java)
        // Uses the same where-then-or chain as countByTypes. The selector is built even when
        // mDBUtils is null; a null handle just makes findAll yield null.
        for (index in types.indices) {
            if (index == 0) {
                selector.where("type", "=", types[index])
            } else {
                selector.or("type", "=", types[index])
            }
        }
        selector.orderBy("login_time", true)


        val encryptedList: List<Account>? = mDBUtils?.findAll(
            selector
        )

        return getDecryptedList(encryptedList = encryptedList)
    }

    override fun saveGuestAccount(account: Account): Account {
        // Type 3 is the value used for the guest row both here and in deleteGuestAccount.
        try {
            /**
             *   一台设置就一个访客账号,防止id自增 ,获取上次保存的id,有就覆盖
             */
            val dbGuest =
                mDBUtils?.findFirst(
                    Selector.from(Account::class.java).where("type", "=", 3)
                ) as Account?
            if (dbGuest != null) {
                // Reusing the stored guest row's id makes saveOrUpdate overwrite that row instead
                // of inserting one with a new auto-increment id. The id is set before clone() is
                // called.
                account.id = dbGuest.id
            }
            val encryptAccount = account.clone()
            mDBUtils?.saveOrUpdate(encryptAccount.encrypt())
        } catch (e: Exception) {
            LogUtils.d("saveGuestAccount fail because encrypt fail,and account is ${account}", e)
        }

        return account
    }


    override fun deleteById(id: Int) {
        mDBUtils?.deleteById(Account::class.java, id)
    }

    /**
     * A null uid is ignored. The uid is encrypted with the SdkConfig activity as context to match
     * the uid column, and every matching row is deleted.
     */
    override fun deleteByUid(uid: String?) {
        if (uid != null) {
            val encryptedUid = AESUtils.encrypt(SdkConfig.getInstance().activity, uid)
            mDBUtils?.delete(
                Account::class.java,
                WhereBuilder.b("uid", "=", encryptedUid)
            )
        }
    }

    override fun getFirstAccount(): Account? {
        /**
         * 先将如何账号登录的账号取出来
         */
        return try {
            // Takes the first row across all types in login_time order; a decrypt failure returns
            // null.
            val encryptedAccount =
                mDBUtils?.findFirst(Selector.from(Account::class.java).orderBy("login_time", true))
                    as Account?

            encryptedAccount?.decrypt()
        } catch (e: Exception) {
            LogUtils.d("getFirstAccount fail because decrypt fail", e)
            null
        }

    }

    override fun deleteGuestAccount() {
        mDBUtils?.delete(Account::class.java, WhereBuilder.b("type", "=", 3))
    }

    override fun updateRealNameStatusByUid(isRealName: Boolean, uid: String) {
        try {
            // The flag is written as 1 or 0 into a raw UPDATE. Single quotes in the encrypted uid
            // are doubled so they stay inside the quoted SQL literal.
            mDBUtils?.execNonQuery("UPDATE mihoyoSdkAccount SET  is_real_name=${if (isRealName) 1 else 0}  where uid='${AESUtils.encrypt(SdkConfig.getInstance().activity, uid)?.replace("'", "''")}'")
        } catch (e: Exception) {
            LogUtils.d("updateRealNameStatusByUid fail because encrypt maybe fail ,and uid is $uid", e)
        }

    }

    override fun getFirstAccountByUid(uid: String): Account? {
        // Returns early, without encrypting, when there is no database handle.
        if (mDBUtils == null) {
            return null
        }
        return try {
            val encryptedUid = AESUtils.encrypt(SdkConfig.getInstance().activity, uid)
            LogUtils.d("getFirstAccountByUid encryptedUid ${encryptedUid}")
            val encryptedAccount =
                mDBUtils?.findFirst(
                    Selector.from(Account::class.java).where(
                        "uid",
                        "=",
                        encryptedUid
                    ).orderBy("login_time", true)
                ) as Account?
            encryptedAccount?.decrypt()
        } catch (e: Exception) {
            LogUtils.d("getFirstAccountByUid fail because encrypt uid or decrypt account maybe fail,and uid is ${uid}", e)
            null
        }

    }

    override fun getFirstAccountByType(type: Int): Account? {
        return try {
            // let also runs when mDBUtils or the query yields null; the nullable cast and
            // ?.decrypt() turn that into a null result.
            mDBUtils?.findFirst(
                Selector.from(Account::class.java).where(
                    "type",
                    "=",
                    type
                ).orderBy("login_time", true)
            ).let {
                (it as Account?)?.decrypt()
            }
        } catch (e: Exception) {
            LogUtils.d("getFirstAccountByType fail because decrypt fail,and type is ${type}", e)
            null
        }
    }

    override fun getFirstAccountByTypes(vararg types: Int): Account? {
        return try {
            var selector = Selector.from(Account::class.java)
            for (index in types.indices) {
                if (index == 0) {
                    selector.where("type", "=", types[index])
                } else {
                    selector.or("type", "=", types[index])
                }
            }
            selector.orderBy("login_time", true)
            // This return leaves the method directly, and a failing decrypt still reaches the
            // catch below.
            return mDBUtils?.findFirst(selector).let {
                (it as Account?)?.decrypt()
            }
        } catch (e: Exception) {
            LogUtils.d("getFirstAccountByTypes fail because decrypt maybe fail,and types is ${types}", e)
            null
        }

    }

    private fun getDecryptedList(encryptedList: List<Account>?): List<Account>? {
        // Null and empty inputs both give null, not an empty list.
        if (encryptedList == null || encryptedList.isEmpty()) {
            return null
        } else {
            val decryptedList: MutableList<Account> = ArrayList()
            for (encryptedAccount in encryptedList) {
                // Rows that fail to decrypt are dropped, so 3 rows with 1 failure give 2 accounts.
                // If every row fails, the result is an empty, non-null list.
                try {
                    decryptedList.add(encryptedAccount.decrypt())
                } catch (e: Exception) {
                    LogUtils.d("getDecryptedList ignore  encryptedAccount  that decrypt fail,and it is ${encryptedAccount} ", e)
                }

            }
            LogUtils.d("getDecryptedList decryptedList is ${decryptedList}")
            return decryptedList
        }

    }
}
