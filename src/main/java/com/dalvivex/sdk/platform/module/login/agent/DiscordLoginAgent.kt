/*
 * Runs Discord login on top of LoginAgent. launchLogin hands the activity to a passport adapter,
 * and loginWithCache reuses a stored third-party token. notify accepts a token delivered from
 * elsewhere. loginWithCache and notify both push their outcome to the inherited token stream as
 * onNext or onError, and both mirror it in a business report. Each login start swaps in a report
 * client with a new random id, so later success or failure reports in that attempt carry the same
 * id. One shared instance comes from getInstance.
 */
package com.dalvivex.sdk.platform.module.login.agent

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.dalvivex.sdk.platform.common.OSException
import com.dalvivex.sdk.platform.common.utils.BusinessDataReportClient
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.entity.AccountEntity
import com.dalvivex.sdk.platform.module.login.agent.adapter.PassportDiscordLoginAgentAdapter
import java.util.UUID

/**
 * Description: Discord登录 Agent
 */
class DiscordLoginAgent : LoginAgent() {

    // 保存 Discord 授权的 Intent
    var pendingIntent: Intent? = null

    // 数据上报客户端
    private var dataReportClient: BusinessDataReportClient

    /**
     * A client with its own random id exists from construction, so notify or failure reports sent
     * before any start still have a client to report through.
     */
    init {
        dataReportClient = BusinessDataReportClient().apply {
            setData(
                "module" to "discord",
                "event_name" to "discord_login_flow",
                "id" to UUID.randomUUID().toString()
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun create() {
    }

    override fun logout() {
    }

    /**
     * The adapter is built fresh on every launch and receives this agent instance along with the
     * activity and backModule.
     */
    override fun launchLogin(activity: Activity, backModule: String?) {
        startLoginReport("DiscordLoginStart")
        val passportAgentAdapter = PassportDiscordLoginAgentAdapter(this)
        passportAgentAdapter.launchLogin(activity, backModule)
    }

    override fun loginWithCache(account: AccountEntity) {
        startLoginReport("DiscordLoginCacheStart")
        // A null or empty cached token is never emitted: it becomes a localized login_failed error
        // plus a failure report with code -1.
        if (TextUtils.isEmpty(account.thirdPartyToken)) {
            token.onError(OSException(OSTools.getString("login_failed")))
            reportLoginFailure(message = "ThirdPartyToken empty")
        } else {
            token.onNext(account.thirdPartyToken)
            dataReportClient.reportSuccess("DiscordLogin", "DiscordLoginSuccess")
        }
    }

    /**
     * 通知获取到token
     */
    fun notify(discordToken: String?) {
        // Follows the same rule as loginWithCache: a null or "" token yields login_failed and a -1
        // failure report, and anything else is emitted.
        if (!TextUtils.isEmpty(discordToken)) {
            token.onNext(discordToken)
            dataReportClient.reportSuccess("DiscordLogin", "DiscordLoginSuccess")
        } else {
            token.onError(OSException(OSTools.getString("login_failed")))
            reportLoginFailure(message = "ThirdPartyToken empty")
        }
    }

    /**
     * 报告登录失败
     */
    fun reportLoginFailure(errorCode: String) {
        // A non-numeric code collapses to -1, so "401" reports 401 but "access_denied" reports -1.
        // This overload only reports and never signals the token stream.
        val code = errorCode.toIntOrNull() ?: -1
        reportLoginFailure(code, "OAuth failed")
    }

    /**
     * 开始登录，上报开始埋点
     */
    private fun startLoginReport(message: String) {
        dataReportClient = BusinessDataReportClient().apply {
            setData(
                "module" to "discord",
                "event_name" to "discord_login_flow",
                "id" to UUID.randomUUID().toString()
            )
        }
        dataReportClient.reportStarting("DiscordLogin", message)
    }

    /**
     * 登录失败，上报失败埋点
     */
    private fun reportLoginFailure(code: Int = -1, message: String) {
        dataReportClient.reportFailure(
            "DiscordLogin",
            OSException(code, message),
            "DiscordLoginFailed: "
        )
    }

    companion object {
        private const val LOGIN_SCENE = "DiscordLogin"

        @Volatile
        private var INSTANCE: DiscordLoginAgent? = null

        @JvmStatic
        fun getInstance(): DiscordLoginAgent {
            // Double-checked locking: the volatile read skips the lock once the instance is set,
            // and the inner check stops two racing threads from each creating one.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: DiscordLoginAgent().also { INSTANCE = it }
            }
        }
    }
}
