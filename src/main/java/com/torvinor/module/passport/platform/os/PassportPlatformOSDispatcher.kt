/*
 * Routes the game's named calls to the passport module. invoke answers later through Answer, and
 * invokeReturn answers at once with a JSON string. Both paths parse params leniently and try read
 * first, so the read-only calls behave the same either way. In invoke, every other name is matched
 * in a when, and each result or failure is turned into a code, a message and a data map.
 */
package com.torvinor.module.passport.platform.os

import com.dalvivex.sdk.platform.PassportOSHelper
import com.dalvivex.sdk.platform.callback.UserCenterCallback
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.AccountEntity
import com.dalvivex.sdk.platform.module.login.LoginManager
import com.dalvivex.sdk.platform.module.other.UserCenterManager
import com.google.gson.Gson
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.platform.account.oversea.sdk.SignOutStrategy
import com.landaren.platform.account.oversea.sdk.domain.model.Account
import com.landaren.platform.account.oversea.sdk.domain.model.AccountException
import com.landaren.platform.account.oversea.sdk.manager.LoginType
import com.landaren.platform.account.oversea.sdk.manager.callback.AppLoginByAuthTicketAction
import com.landaren.platform.account.oversea.sdk.manager.callback.AppLoginByPasswordAction
import com.landaren.platform.account.oversea.sdk.manager.callback.AppLoginByThirdPartyAction
import com.landaren.platform.account.oversea.sdk.manager.callback.LoadTicketAction
import com.landaren.platform.account.oversea.sdk.manager.callback.SignOutCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.UpdateTicketAction
import com.landaren.platform.account.oversea.sdk.manager.callback.VerifyTokenAction
import org.json.JSONObject

/**
 * The game's calls to the passport (module [MODULE]). Each runs on the module that
 * ComboInternal.passportPlatformOSInternal() gives and answers through DefaultInvokeCallback: a
 * sign-in with the account's ids and game token, a failure with the passport's code and message.
 * A sign-in also makes the account the login's current one, and a sign-out ends it there.
 */
object PassportPlatformOSDispatcher : IComboDispatcher {
    /**
     * The module name used by DefaultInvokeCallback and in the no-such-method messages.
     */
    const val MODULE = "passport_os"

    override fun invoke(functionName: String, params: String?, callbackIndex: Int) {
        // Null or malformed params give an empty object, so each field reads as "" from optString
        // or false from optBoolean.
        val json = try {
            JSONObject(params ?: "")
        } catch (e: Exception) {
            JSONObject()
        }
        // Built once per call; its index decides whether any answer is sent at all.
        val answer = Answer(callbackIndex, functionName)
        // Without the module, every call fails with -1, reads included.
        val module = ComboInternal.passportPlatformOSInternal()
            ?: return answer.fail(-1, "the passport is not available")
        // Read-only calls answer here and return, so their names never reach the when below.
        read(module, functionName, json)?.let { return answer.ok(it) }
        // An unknown or missing login_type gives null, and each sign-in below substitutes its own
        // default.
        val loginType = LoginType.values().firstOrNull { it.value == json.optString("login_type") }
        when (functionName) {
            "app_login_by_password" -> module.appLoginByPassword(
                json.optString("account"), json.optString("password"), loginType ?: LoginType.EMAIL
            ) {
                // A success registers the account with the login and returns the account's fields
                // plus its age-gate payload.
                when (it) {
                    is AppLoginByPasswordAction.Success -> answer.signedIn(it.account, it.ageGatePayload)
                    is AppLoginByPasswordAction.Failure -> answer.fail(it.exception)
                }
            }
            "app_login_by_auth_ticket" -> module.appLoginByAuthTicket(json.optString("ticket"), loginType ?: LoginType.EMAIL) {
                when (it) {
                    is AppLoginByAuthTicketAction.Success -> answer.signedIn(it.account, it.ageGatePayload)
                    is AppLoginByAuthTicketAction.Failure -> answer.fail(it.exception)
                }
            }
            "app_login_by_third_party" -> module.appLoginByThirdParty(json.optString("token"), loginType ?: LoginType.GOOGLE) {
                when (it) {
                    is AppLoginByThirdPartyAction.Success -> answer.signedIn(it.account, it.ageGatePayload)
                    is AppLoginByThirdPartyAction.Failure -> answer.fail(it.exception)
                }
            }
            "auto_sign_in_verify" -> module.autoSignInVerify(answer::verified)
            "account_list_sign_in_verify" -> module.accountListSignInVerify(json.optString("aid"), answer::verified)
            "sign_out" -> module.signOut(
                if (json.optBoolean("remove_from_history")) SignOutStrategy.REMOVE_FROM_HISTORY else SignOutStrategy.KEEP_IN_HISTORY,
                object : SignOutCallback {
                    // The login's stored account entity and status are cleared before the game
                    // hears success.
                    override fun onSuccess() {
                        SdkConfig.getInstance().clearCurrentAccountEntity()
                        PassportOSHelper.clearLoginStatus()
                        answer.ok(null)
                    }

                    // The code and message sent to the game come from the passport's exception.
                    override fun onFailure(exception: AccountException) = answer.fail(exception)
                })
            "open_user_center" -> UserCenterManager.getInstance().openUserCenter(object : UserCenterCallback {
                // The user centre's own message becomes the success msg, with no data.
                override fun onSuccess(msg: String) = answer.done(msg)
                override fun onFailed(code: Int, msg: String) = answer.fail(code, msg)
            })
            "delete_account" -> answer.ok(mapOf("deleted" to module.deleteAccountByAid(json.optString("aid"))))
            "delete_all_accounts" -> answer.ok(mapOf("deleted" to module.deleteAllAccounts()))
            "set_current_region" -> {
                // An empty region from the game reaches the module as null. The answer then reads
                // the region back, so the game sees the value that was actually kept.
                module.setCurrentRegion(json.optString("region").ifEmpty { null })
                answer.ok(region(module))
            }
            "get_cross_token_url" -> module.getCrossTokenUrlBySToken(
                json.optString("url"), { answer.ok(mapOf("url" to it)) }, answer::fail
            )
            "get_discord_role_presence_data" -> module.getDiscordRolePresenceData(
                json.optString("game_biz"), json.optString("region"), json.optString("game_uid"),
                { token, scope, expireAt, activity ->
                    answer.ok(mapOf("access_token" to token, "scope" to scope, "expire_at" to expireAt, "activity" to activity))
                },
                answer::fail
            )
            "refresh_cookie_token" -> module.refreshCookieTokenCloud { answer.ok(mapOf("cookie_token" to it)) }
            "load_age_gate_ticket" -> module.loadTicket(json.optString("payload")) {
                // On success, ticket_id is the value to pass back later as
                // update_age_gate_ticket's ticket_id.
                when (it) {
                    is LoadTicketAction.Success ->
                        answer.ok(mapOf("ticket_id" to it.ticketId, "status" to it.status, "age_gate_type" to it.ageGateType))
                    is LoadTicketAction.Failure -> answer.fail(it.exception)
                }
            }
            "update_age_gate_ticket" -> module.updateTicket(
                json.optString("ticket_id"), json.optString("birthday"), json.optString("parent_email").ifEmpty { null }
            ) {
                // The blank parent_email above has already become null. A missing birthday is
                // still sent as "".
                when (it) {
                    is UpdateTicketAction.Success -> answer.ok(mapOf("status" to it.status))
                    is UpdateTicketAction.Failure -> answer.fail(it.exception)
                }
            }
            else -> answer.fail(ComboInternal.NO_SUCH_METHOD, "no such method: $functionName found in $MODULE")
        }
    }

    /**
     * Serves only the read-only calls. For example, get_current_region answers
     * {"ret":0,"msg":"success","data":{"enable":…,"region":…}}. Any other name gets the
     * no-such-method JSON.
     */
    override fun invokeReturn(functionName: String, params: String?): String {
        val json = try {
            JSONObject(params ?: "")
        } catch (e: Exception) {
            JSONObject()
        }
        // A missing module and an unknown name both give null here, so both get the same
        // no-such-method reply.
        val data = ComboInternal.passportPlatformOSInternal()?.let { read(it, functionName, json) }
            ?: return "{\"ret\":${ComboInternal.NO_SUCH_METHOD},\"msg\":\"no such method: $functionName found in $MODULE\"}"
        return Gson().toJson(mapOf("ret" to 0, "msg" to "success", "data" to data))
    }

    /** The calls that only read what the device keeps; null for any other call. */
    private fun read(module: IPassportPlatformOSModuleInternal, functionName: String, json: JSONObject): Any? =
        when (functionName) {
            "get_current_account" -> module.getCurrentAccount()
                .let { mapOf("signed_in" to (it != null), "account" to it?.let(::forGame)) }
            "get_sign_in_history" -> module.getSignInHistory(json.optBoolean("exclude_third_party"))
                ?.accounts.orEmpty().map(::forGame)
            "get_current_region" -> region(module)
            "get_age_gate_type" -> mapOf("age_gate_type" to module.getAgeGateType())
            else -> null
        }

    /**
     * Whether region selection is on, and the current region's value, which is null when no region
     * is set.
     */
    private fun region(module: IPassportPlatformOSModuleInternal) =
        mapOf("enable" to module.isServerRegionEnable(), "region" to module.getCurrentRegion()?.value)

    /** The login's account types of the passport's third parties (else 2, an account). */
    private val LOGIN_TYPES = mapOf(LoginType.GOOGLE to 4, LoginType.FACEBOOK to 5, LoginType.TWITTER to 6, LoginType.DISCORD to 7)

    /**
     * The account fields returned to the game, game token included. Both reads and sign-ins use
     * this same shape.
     */
    private fun forGame(account: Account) = mapOf(
        "aid" to account.aid,
        "mid" to account.mid,
        "name" to account.name,
        "login_type" to account.loginType.value,
        "game_token" to account.gameToken,
        "box" to account.box,
    )

    /**
     * Wraps one call's callback. A negative index means no answer is sent by any method here.
     */
    private class Answer(private val index: Int, functionName: String) {
        private val callback = DefaultInvokeCallback(index, functionName, MODULE)

        fun ok(data: Any?) = done("success", data)

        // A success always carries code 0.
        fun done(msg: String, data: Any? = null) {
            if (index >= 0) callback.callback(0, msg, data)
        }

        // A null code becomes -1, and a null message becomes "".
        fun fail(code: Int?, msg: String?) {
            if (index >= 0) callback.callback(code ?: -1, msg.orEmpty())
        }

        // Uses the display message and falls back to the debug message.
        fun fail(exception: AccountException) = fail(exception.code, exception.displayMsg ?: exception.debugMsg)

        /** The login takes the passport's account as its current one, as after its own screens. */
        fun signedIn(account: Account, ageGatePayload: String?) {
            // The login type maps through LOGIN_TYPES: DISCORD gives 7, and EMAIL or any unlisted
            // type gives 2.
            val entity = AccountEntity(account.aid, account.gameToken, LOGIN_TYPES[account.loginType] ?: 2, "")
            entity.loginAccount = account.name
            // afterLogin is called before the game is answered.
            LoginManager.getInstance().afterLogin(false, false, false, false, entity, null, "", null)
            // The answer is the forGame map plus age_gate_payload, which is null for token checks.
            ok(forGame(account) + ("age_gate_payload" to ageGatePayload))
        }

        // A verified token answers like a sign-in, so the account is also registered with the
        // login, with no age-gate payload.
        fun verified(action: VerifyTokenAction) = when (action) {
            is VerifyTokenAction.Success -> signedIn(action.account, null)
            is VerifyTokenAction.Failure -> fail(action.exception)
        }
    }
}
