package com.dalvivex.sdk.platform.common.db.dao

import com.dalvivex.sdk.platform.entity.Account

/**
 * Accounts are stored with encrypted fields; implementations encrypt lookup keys such as login
 * account and uid before querying, and decrypt rows before returning them.
 */
internal interface AccountDao {
    /**
     * 保存 或者 更新操作
     * @param account Account
     */
    fun saveOrUpdate(account: Account): Account

    /**
     * 统计某种型账号个数
     * @param type Int
     * @return Long
     */
    fun count(type: Int): Long

    /**
     * 根据类型排序
     * @param type Int
     * @return List<Account>?
     */
    fun getAllByTypeOrderByLoginTime(type: Int): List<Account>?

    /**
     * 保存访客账号 保证只有一个
     * @param account Account
     */
    fun saveGuestAccount(account: Account): Account

    /**
     * 删除某个id的账号
     * @param id Int
     */
    fun deleteById(id: Int)

    /**
     * 根据uid删除账号
     * @param uid String?
     */
    fun deleteByUid(uid: String?)

    /**
     * 获取最近登录的账号
     * @return Account?
     */
    fun getFirstAccount(): Account?

    /**
     * 获取某种类型最近登录的账号
     * @param type Int
     * @return Account?
     */
    fun getFirstAccountByType(type: Int): Account?

    /**
     * 删除访客账号
     */
    fun deleteGuestAccount()

    /**
     * 更新认证状态
     * @param isRealName Boolean
     * @param uid String
     */
    fun updateRealNameStatusByUid(isRealName: Boolean, uid: String)

    /**
     * 根据uid获取账号
     * @param uid String
     * @return Account?
     */
    fun getFirstAccountByUid(uid: String): Account?

    /**
     * 根据登录时间 和 某种类型 获取该类型最近登录的账号
     * @param types Int
     * @return Account?
     */
    fun getFirstAccountByTypes(vararg types: Int): Account?

    /**
     * 统计
     * @param types Int
     * @return Long
     */
    fun countByTypes(vararg types: Int): Long

    /**
     * 根据类型 与 登录时间排序
     * @param types Int
     * @return List<Account>?
     */
    fun getAllByTypesOrderByLoginTime(vararg types: Int): List<Account>?
}
