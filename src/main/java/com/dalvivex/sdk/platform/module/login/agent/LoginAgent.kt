package com.dalvivex.sdk.platform.module.login.agent

import android.app.Activity
import android.content.Intent

import com.dalvivex.sdk.platform.entity.AccountEntity

import kotlin.jvm.JvmStatic

import rx.subjects.PublishSubject

/**
 * 第三方登录代理抽象类，定义第三方登录流程的通用接口。
 *
 * 当前实现：[GoogleLoginAgent]（Google 登录）。
 *
 * 职责：
 * - 封装第三方平台 SDK 的初始化与登录授权流程
 * - 将第三方平台返回的 token 通过 [token] Subject 通知调用方
 * - 登出时清理第三方平台的登录态
 */
abstract class LoginAgent {
    companion object {
        @JvmStatic
        var isThirdPartyFlowInProcess = false
    }

    /**
     * Agents emit through this field, so a subscriber holding an older subject stops getting
     * results once token() replaces it.
     */
    var token: PublishSubject<String> = PublishSubject.create()

    /** 重新创建并返回第三方登录 token 的响应式流 */
    fun token(): PublishSubject<String> {
        val subject = PublishSubject.create<String>()
        token = subject
        return subject
    }

    /** 初始化第三方登录 SDK */
    abstract fun create()

    /**
     * 启动第三方登录授权流程。
     * 通过 Intent 在当前 Activity 中拉起第三方登录界面。
     *
     * @param activity 宿主 Activity
     * @param backModule 返回模块名，可为空
     */
    abstract fun launchLogin(activity: Activity, backModule: String? = null)

    /**
     * 静默登录：利用第三方 SDK 的本地缓存凭证尝试无感知登录。
     *
     * @param account 上次登录的账号实体
     */
    abstract fun loginWithCache(account: AccountEntity)

    /** 登出第三方平台登录态 */
    abstract fun logout()

    /** 第三方登录授权回调，由宿主 Activity.onActivityResult 转发 */
    abstract fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    /** 判断当前入口是否可以切换到 secondary client ID */
    open fun hasSecondaryClientId(): Boolean = false

    /**
     * 服务端强制降级：切换到 secondary client ID。
     * 业务侧应重新调用 launchLogin 触发 Google 账号选择 UI。
     *
     * @return true 表示已切换（调用方应引导用户重新登录），false 表示不支持或无可用 secondary
     */
    open fun switchToSecondaryClientId(): Boolean = false
}
