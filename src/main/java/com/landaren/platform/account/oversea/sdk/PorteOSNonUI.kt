package com.landaren.platform.account.oversea.sdk

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.CookieManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.landaren.platform.account.oversea.sdk.domain.model.Account
import com.landaren.platform.account.oversea.sdk.domain.model.AccountException
import com.landaren.platform.account.oversea.sdk.domain.model.SignInHistory
import com.landaren.platform.account.oversea.sdk.manager.DomainRegion
import com.landaren.platform.account.oversea.sdk.manager.LoginType
import com.landaren.platform.account.oversea.sdk.manager.callback.AppLoginByAuthTicketAction
import com.landaren.platform.account.oversea.sdk.manager.callback.AppLoginByPasswordAction
import com.landaren.platform.account.oversea.sdk.manager.callback.AppLoginByThirdPartyAction
import com.landaren.platform.account.oversea.sdk.manager.callback.ConfirmVNRealnameWebV4Action
import com.landaren.platform.account.oversea.sdk.manager.callback.ExchangeTokenCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.IGetCrossTokenUrlCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.IGetDiscordRolePresenceDataCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.LoadTicketAction
import com.landaren.platform.account.oversea.sdk.manager.callback.ReactivateAccountAction
import com.landaren.platform.account.oversea.sdk.manager.callback.SignOutCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.UpdateTicketAction
import com.landaren.platform.account.oversea.sdk.manager.callback.VerifyTokenAction
import com.torvinor.module.passport.platform.os.entities.PorteOSConfigEntity
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.util.Locale

/**
 * The overseas passport without screens of its own. It signs in and out against the passport
 * server (POST `<domain>/account/<path>` with a JSON body, answered with `retcode`, `message` and
 * `data`), keeps the current account and the sign-in history on the device, and hands out
 * tokens, the age gate and the server region. Every callback runs on the main thread.
 */
object PorteOSNonUI {

    /** Local failure codes; any other code is the server's retcode. */
    const val CODE_NOT_INITIALIZED = -1
    const val CODE_NETWORK = -2
    const val CODE_NOT_SIGNED_IN = -3

    /** The server's retcode for a session or game token it does not know (any more). */
    const val CODE_TOKEN_INVALID = -100

    private const val SP_NAME = "porte_os_sdk"
    private const val KEY_CURRENT = "current_account"
    private const val KEY_HISTORY = "sign_in_history"
    private const val KEY_REGION = "server_region"
    private const val KEY_LAST_NAME = "last_login_account_name"
    private const val KEY_AGE_GATE_TYPE = "age_gate_type"
    private const val KEY_AGE_GATE_COUNTRY = "age_gate_country"

    private val gson = Gson()
    private val client = OkHttpClient()
    private var config: PorteOSConfigEntity? = null
    private var currentAccount: Account? = null

    /** The language the passport's pages are shown in. */
    private var language: String = ""

    fun init(config: PorteOSConfigEntity) {
        this.config = config
        language = config.languageCode
        currentAccount = null
    }

    fun updateLanguage(lang: String) {
        language = lang
    }

    // ---- sign in ----

    fun appLoginByPassword(
        username: String,
        password: String,
        loginType: LoginType,
        callback: (AppLoginByPasswordAction) -> Unit
    ) {
        val body = mapOf("account" to username, "password" to password, "login_type" to loginType.value)
        signIn("login/password", body, loginType, { callback(AppLoginByPasswordAction.Failure(it)) }) { account, payload ->
            prefs()?.edit()?.putString(KEY_LAST_NAME, username)?.apply()
            callback(AppLoginByPasswordAction.Success(account, payload))
        }
    }

    /** Signs in with a one-time ticket, such as the cross token another session handed out. */
    fun appLoginByAuthTicket(
        authTicket: String,
        loginType: LoginType,
        callback: (AppLoginByAuthTicketAction) -> Unit
    ) {
        signIn("login/ticket", mapOf("ticket" to authTicket), loginType,
            { callback(AppLoginByAuthTicketAction.Failure(it)) }) { account, payload ->
            callback(AppLoginByAuthTicketAction.Success(account, payload))
        }
    }

    fun appLoginByThirdParty(
        thirdPartyToken: String,
        loginType: LoginType,
        callback: (AppLoginByThirdPartyAction) -> Unit
    ) {
        signIn("login/third_party", mapOf("token" to thirdPartyToken, "login_type" to loginType.value), loginType,
            { callback(AppLoginByThirdPartyAction.Failure(it)) }) { account, payload ->
            callback(AppLoginByThirdPartyAction.Success(account, payload))
        }
    }

    fun reactivateAccount(
        reactivateActionTicket: String,
        loginType: LoginType,
        thirdPartyToken: String?,
        thirdPartySignInTime: Long?,
        callback: (ReactivateAccountAction) -> Unit
    ) {
        val body = mapOf(
            "action_ticket" to reactivateActionTicket,
            "login_type" to loginType.value,
            "third_party_token" to thirdPartyToken,
            "third_party_sign_in_time" to thirdPartySignInTime,
        )
        signIn("reactivate", body, loginType, { callback(ReactivateAccountAction.Failure(it)) }) { account, payload ->
            callback(ReactivateAccountAction.Success(account, payload))
        }
    }

    /** Checks the current account's tokens with the server; an unknown token signs it out. */
    fun autoSignInVerify(callback: (VerifyTokenAction) -> Unit) {
        val account = getCurrentAccount()
            ?: return fail(CODE_NOT_SIGNED_IN, "no account is signed in") { callback(VerifyTokenAction.Failure(it)) }
        verify(account, callback)
    }

    /** Signs in again with an account of the sign-in history, once the server accepts its tokens. */
    fun accountListSignInVerify(aid: String, callback: (VerifyTokenAction) -> Unit) {
        val account = readHistory().firstOrNull { it.aid == aid }
            ?: return fail(CODE_NOT_SIGNED_IN, "the account is not in the sign-in history") {
                callback(VerifyTokenAction.Failure(it))
            }
        verify(account, callback)
    }

    private fun verify(account: Account, callback: (VerifyTokenAction) -> Unit) {
        request("verify", tokens(account), { e ->
            if (e.code == CODE_TOKEN_INVALID && currentAccount?.aid == account.aid) {
                clearCurrent()
            }
            callback(VerifyTokenAction.Failure(e))
        }) { data ->
            val verified = account.copy(
                gameToken = data.text("game_token"),
                lastSignedInTimeMillis = System.currentTimeMillis(),
            )
            keep(verified)
            callback(VerifyTokenAction.Success(verified))
        }
    }

    private fun signIn(
        path: String,
        body: Map<String, Any?>,
        loginType: LoginType,
        failure: (AccountException) -> Unit,
        success: (Account, String?) -> Unit
    ) {
        request(path, body, failure) { data ->
            val account = data.getAsJsonObject("account")
            val signedIn = Account(
                aid = account.text("aid"),
                mid = account.text("mid"),
                name = account.text("name"),
                loginType = loginType,
                token = data.text("stoken"),
                gameToken = data.text("game_token"),
                box = account.text("box"),
                lastSignedInTimeMillis = System.currentTimeMillis(),
            )
            keep(signedIn)
            success(signedIn, data.optText("age_gate_payload"))
        }
    }

    // ---- accounts on the device ----

    /** Signs the current account out here and ends its session on the server. */
    fun signOut(strategy: SignOutStrategy, callback: SignOutCallback?) {
        val account = getCurrentAccount()
            ?: return fail(CODE_NOT_SIGNED_IN, "no account is signed in") { callback?.onFailure(it) }
        clearCurrent()
        if (strategy == SignOutStrategy.REMOVE_FROM_HISTORY) {
            saveHistory(readHistory().filter { it.aid != account.aid })
        }
        // The account is signed out on the device whatever the server answers.
        request("logout", tokens(account), { callback?.onSuccess() }) { callback?.onSuccess() }
    }

    fun getCurrentAccount(): Account? {
        val stored = prefs()?.getString(KEY_CURRENT, null) ?: return null
        return gson.fromJson(stored, Account::class.java).also { currentAccount = it }
    }

    /** The account last read or signed in since the start, without reading the device's store. */
    fun getCurrentAccountInMemory(): Account? = currentAccount

    fun getSignInHistory(excludeThirdParty: Boolean): SignInHistory? {
        prefs() ?: return null
        return SignInHistory(readHistory().filter { !excludeThirdParty || !it.loginType.isThirdParty })
    }

    /** Removes the account from the history (and signs it out if it is current). */
    fun deleteAccountByAid(aid: String): Boolean {
        prefs() ?: return false
        val history = readHistory()
        val wasCurrent = getCurrentAccount()?.aid == aid
        if (wasCurrent) {
            clearCurrent()
        }
        saveHistory(history.filter { it.aid != aid })
        return wasCurrent || history.any { it.aid == aid }
    }

    fun deleteAllAccounts(): Boolean {
        val prefs = prefs() ?: return false
        currentAccount = null
        prefs.edit().remove(KEY_CURRENT).remove(KEY_HISTORY).apply()
        return true
    }

    /** Adds the accounts of the older login's list to the history, where their aid is new. */
    fun migrateMDKAccountsToSignInHistory(signInHistory: SignInHistory) {
        val history = readHistory()
        saveHistory(history + signInHistory.accounts.filter { old -> history.none { it.aid == old.aid } })
    }

    fun migrateMDKAccountToCurrentAccount(account: Account, lastSignedInTimeMillis: Long) {
        keep(account.copy(lastSignedInTimeMillis = lastSignedInTimeMillis))
    }

    fun clearLastLoginAccountName() {
        prefs()?.edit()?.remove(KEY_LAST_NAME)?.apply()
    }

    // ---- tokens ----

    /** The game keeps its game token from now on; the session token leaves the device. */
    fun updateGameTokenAndDeleteSToken(gameToken: String) {
        getCurrentAccount()?.let { keep(it.copy(token = "", gameToken = gameToken)) }
    }

    /** [destUrl] with a one-time `cross_token` that signs the current account in elsewhere. */
    fun getCrossTokenUrlBySToken(destUrl: String, callback: IGetCrossTokenUrlCallback) {
        val account = getCurrentAccount()
            ?: return fail(CODE_NOT_SIGNED_IN, "no account is signed in", failure = callback::onFailure)
        request("token/cross", tokens(account), callback::onFailure) { data ->
            val url = Uri.parse(destUrl).buildUpon()
                .appendQueryParameter("cross_token", data.text("cross_token")).build()
            callback.onSuccess(url.toString())
        }
    }

    /** Exchanges the session token for tokens of the given types (4: cookie token); answers the first. */
    fun exchangeTokens(tokenTypes: List<Int>, callback: ExchangeTokenCallback) {
        val account = getCurrentAccount()
            ?: return fail(CODE_NOT_SIGNED_IN, "no account is signed in", failure = callback::onFailure)
        request("token/exchange", tokens(account) + ("types" to tokenTypes), callback::onFailure) { data ->
            callback.onSuccess(data.getAsJsonArray("tokens")[0].asJsonObject.text("token"))
        }
    }

    fun getDiscordRolePresenceData(
        gameBiz: String,
        region: String,
        gameUid: String,
        callback: IGetDiscordRolePresenceDataCallback
    ) {
        val account = getCurrentAccount()
            ?: return fail(CODE_NOT_SIGNED_IN, "no account is signed in", failure = callback::onFailure)
        val body = tokens(account) + mapOf("game_biz" to gameBiz, "region" to region, "game_uid" to gameUid)
        request("discord/role_presence", body, callback::onFailure) { data ->
            callback.onSuccess(
                data.text("access_token"),
                data.optText("scope"),
                data.get("expire_at").asLong,
                data.optText("activity"),
            )
        }
    }

    fun confirmVNWebviewRealname(callback: (ConfirmVNRealnameWebV4Action) -> Unit) {
        val account = getCurrentAccount()
            ?: return fail(CODE_NOT_SIGNED_IN, "no account is signed in") {
                callback(ConfirmVNRealnameWebV4Action.Failure(it))
            }
        request("realname/vn/confirm", tokens(account), { callback(ConfirmVNRealnameWebV4Action.Failure(it)) }) {
            callback(ConfirmVNRealnameWebV4Action.Success)
        }
    }

    // ---- age gate ----

    /** Opens the age-gate ticket that a sign-in's age-gate payload asks for. */
    fun loadTicket(ageGatePayload: String, callback: (LoadTicketAction) -> Unit) {
        val body = mapOf("payload" to ageGatePayload, "country" to Locale.getDefault().country)
        request("age_gate/ticket/load", body, { callback(LoadTicketAction.Failure(it)) }) { data ->
            val type = data.text("age_gate_type")
            prefs()?.edit()?.putString(KEY_AGE_GATE_TYPE, type)
                ?.putString(KEY_AGE_GATE_COUNTRY, data.text("country"))?.apply()
            callback(LoadTicketAction.Success(data.text("ticket_id"), data.get("status").asInt, type))
        }
    }

    /** Answers the ticket with a birthday (yyyy-MM-dd) and, for a minor, a parent's e-mail. */
    fun updateTicket(
        ticketId: String,
        birthday: String?,
        parentEmail: String?,
        callback: (UpdateTicketAction) -> Unit
    ) {
        val body = mapOf("ticket_id" to ticketId, "birthday" to birthday, "parent_email" to parentEmail)
        request("age_gate/ticket/update", body, { callback(UpdateTicketAction.Failure(it)) }) { data ->
            callback(UpdateTicketAction.Success(data.get("status").asInt))
        }
    }

    fun getAgeGateType(): String? = prefs()?.getString(KEY_AGE_GATE_TYPE, null)

    // ---- server region and cookies ----

    /** True when the settings give the regions their own passport domains. */
    fun isServerRegionEnable(): Boolean =
        config?.let { it.sdkPassportDomainOSUs.isNotEmpty() && it.sdkPassportDomainOSEu.isNotEmpty() } ?: false

    fun getCurrentRegion(): DomainRegion? = DomainRegion.fromValue(prefs()?.getString(KEY_REGION, null))

    /** Keeps the region named by [region]; null or a name no region has clears it. */
    fun setCurrentRegion(region: String?) {
        prefs()?.edit()?.putString(KEY_REGION, DomainRegion.fromValue(region)?.value)?.apply()
    }

    /** Hands the web page at [url] the box of the current account and the server region. */
    fun setBoxAndRegionCookie(url: String) {
        val cookies = CookieManager.getInstance()
        getCurrentAccount()?.let { cookies.setCookie(url, "account_box=${it.box}") }
        getCurrentRegion()?.let { cookies.setCookie(url, "server_region=${it.value}") }
        cookies.flush()
    }

    fun setAgeGateCountryCookie(url: String) {
        val country = prefs()?.getString(KEY_AGE_GATE_COUNTRY, null) ?: return
        val cookies = CookieManager.getInstance()
        cookies.setCookie(url, "age_gate_country=$country")
        cookies.flush()
    }

    // ---- inner workings ----

    private fun domain(config: PorteOSConfigEntity): String =
        when (getCurrentRegion().takeIf { isServerRegionEnable() }) {
            DomainRegion.US -> config.sdkPassportDomainOSUs
            DomainRegion.EU -> config.sdkPassportDomainOSEu
            else -> config.sdkPassportDomainOS
        }

    private fun tokens(account: Account): Map<String, Any?> =
        mapOf("aid" to account.aid, "stoken" to account.token, "game_token" to account.gameToken)

    private fun request(
        path: String,
        body: Map<String, Any?>,
        failure: (AccountException) -> Unit,
        success: (JsonObject) -> Unit
    ) {
        val config = config ?: return fail(CODE_NOT_INITIALIZED, "the passport is not initialised", failure = failure)
        val request = Request.Builder()
            .url("${domain(config)}/account/$path")
            .header("x-rpc-app_id", config.appId)
            .header("x-rpc-language", language)
            .post(gson.toJson(body).toRequestBody("application/json".toMediaType()))
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                fail(CODE_NETWORK, "network error", e.toString(), failure)
            }

            override fun onResponse(call: Call, response: Response) {
                val answer = try {
                    response.use { JsonParser.parseString(it.body!!.string()).asJsonObject }
                } catch (e: Exception) {
                    return fail(CODE_NETWORK, "bad answer from the server", e.toString(), failure)
                }
                val code = answer.get("retcode")?.asInt ?: CODE_NETWORK
                if (code != 0) {
                    return fail(code, answer.get("message")?.asString, path, failure)
                }
                onMain { success(answer.getAsJsonObject("data") ?: JsonObject()) }
            }
        })
    }

    private fun fail(code: Int, message: String?, debug: String? = null, failure: (AccountException) -> Unit) {
        onMain { failure(AccountException(code, message, debug)) }
    }

    private fun onMain(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    private fun prefs(): SharedPreferences? = config?.app?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    private fun readHistory(): List<Account> {
        val stored = prefs()?.getString(KEY_HISTORY, null) ?: return emptyList()
        return gson.fromJson(stored, object : TypeToken<List<Account>>() {}.type)
    }

    /** Keeps the history newest first and no longer than the settings allow. */
    private fun saveHistory(accounts: List<Account>) {
        val max = config?.maxHistoryCount ?: return
        val kept = accounts.sortedByDescending { it.lastSignedInTimeMillis }.take(max)
        prefs()?.edit()?.putString(KEY_HISTORY, gson.toJson(kept))?.apply()
    }

    /** Makes [account] the current one and puts it at its place in the history. */
    private fun keep(account: Account) {
        currentAccount = account
        prefs()?.edit()?.putString(KEY_CURRENT, gson.toJson(account))?.apply()
        saveHistory(listOf(account) + readHistory().filter { it.aid != account.aid })
    }

    private fun clearCurrent() {
        currentAccount = null
        prefs()?.edit()?.remove(KEY_CURRENT)?.apply()
    }

    private fun JsonObject.optText(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString

    private fun JsonObject.text(name: String): String = optText(name).orEmpty()
}
