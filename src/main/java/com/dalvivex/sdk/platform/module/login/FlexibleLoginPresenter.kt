/*
 * Runs third-party, guest and age-gate login for an overseas login screen. A provider agent emits
 * a token, registerLoginSub passes it to thirdPartyLogin, and the server response goes through
 * AgeValidator.ageCheck into a processor object that calls back one of the onThirdParty*Continue
 * or *BeforeAgeGate methods. Those callbacks build an AccountEntity from the response and write
 * its uid and type into SdkConfig. They then either hand it to LoginManager.afterLogin or park it
 * as the temporary account. When a ticket is needed, showAgeGateDialog and loadTicket fetch one,
 * and the continuation routes by its status to a date picker, to afterLogin with the parked
 * account, to a web page, or back to a login screen. Subscriptions are kept in
 * compositeSubscription, and activity lifecycle events arrive through update from construction
 * until onDestroy.
 */
package com.dalvivex.sdk.platform.module.login

import android.content.Intent
import android.text.TextUtils
import com.torvinor.module.platform.http.SimpleSubscriber
import com.torvinor.openapi.ComboApplication
import com.landaRen.support.http.APIException
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.common.BaseResponse
import com.landaren.combo.dialog.OneButtonDialog
import com.landaren.combo.dialog.TwoButtonCustomDialog
import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.plugin.ui.BridgeProxyUIEvent
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.views.TwoButtonCustomDialogLayout
import com.dalvivex.sdk.platform.PassportOSHelper
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountEntityDaoImpl
import com.dalvivex.sdk.platform.common.http.AgeGateLoginProgressSubscriber
import com.dalvivex.sdk.platform.common.http.AgeGateLoginSimpleSubscriber
import com.dalvivex.sdk.platform.common.http.OverSeaProgressSubscriber
import com.dalvivex.sdk.platform.common.mvp.BaseInterfacePresenter
import com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.Icon
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain
import com.dalvivex.sdk.platform.coordinator.AlertComboUIEvent
import com.dalvivex.sdk.platform.coordinator.CoordinatorUtils
import com.dalvivex.sdk.platform.entity.AccountEntity
import com.dalvivex.sdk.platform.entity.AgeTicketEntity
import com.dalvivex.sdk.platform.entity.GuestLoginEntity
import com.dalvivex.sdk.platform.entity.ThirdPartyLoginEntity
import com.dalvivex.sdk.platform.module.agegate.AgeEntity
import com.dalvivex.sdk.platform.module.agegate.AgeGateLifecycleManager
import com.dalvivex.sdk.platform.module.agegate.AgeValidator
import com.dalvivex.sdk.platform.module.login.agent.DiscordLoginAgent
import com.dalvivex.sdk.platform.module.login.agent.FacebookLoginAgent
import com.dalvivex.sdk.platform.module.login.agent.GoogleCredentialLoginAgent
import com.dalvivex.sdk.platform.module.login.agent.GoogleLoginAgent
import com.dalvivex.sdk.platform.module.login.agent.LoginAgent
import com.dalvivex.sdk.platform.module.login.agent.TwitterLoginAgent
import com.dalvivex.sdk.platform.module.login.passport.AuthLoginManager
import com.dalvivex.sdk.platform.router.MDKOSRouter
import com.dalvivex.sdk.platform.trace.MDKOSTracker
import okhttp3.Headers
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import java.util.Observable
import java.util.Observer

/**
 * Self is the concrete subclass type and V the model. As a java.util.Observer, the presenter
 * receives ActivityStatus values from LifecycleManager through update, and that is how activity
 * results and resumes reach the login agents.
 */
open class FlexibleLoginPresenter<Self : FlexibleLoginPresenter<Self, V>, V : FlexibleLoginModel> :
    BaseInterfacePresenter<V>, Observer {
    /**
     * Replaceable UI id of the screen this presenter serves. It is closed when auto-login fails
     * and is passed to afterLogin and to the type 20 handler in handleOnClick.
     */
    val interfaceId: String
    /**
     * Also given to the base constructor. The third-party request uses this field, while the guest
     * and ticket requests use the base's mModel.
     */
    val model: V
    /**
     * Completion and error handlers set this back to true; nothing in this class sets it to false.
     */
    var clickable = true
    /**
     * Each agent field is filled only when initOtherLoginAgent lists its provider and stays null
     * otherwise. Google has no fallback to an instance elsewhere, so a null googleLoginAgent
     * disables Google login here.
     */
    private var facebookLoginAgent: LoginAgent? = null
    private var googleLoginAgent: LoginAgent? = null
    private var twitterLoginAgent: LoginAgent? = null
    private var discordLoginAgent: LoginAgent? = null
    /**
     * Dialog from showAgeGateDialog. Its cancel path and both ticket continuations dismiss it and
     * set it to null.
     */
    var ageGateDialog: TwoButtonCustomDialog? = null
        get() = field
        set(value) {
            field = value
        }
    /**
     * Token listener for the current provider. registerLoginSub unsubscribes the previous one
     * before it subscribes again, so through this field only one listener is live at a time.
     */
    private var pendingThirdPartyLoginSubscription: Subscription? = null

    companion object {
        const val TAG = "FlexibleLoginPresenter"
        // Server retCode on which Google login falls back to the secondary client ID.
        const val GOOGLE_CREDENTIAL_INVALID_CODE = 28444
    }

    /**
     * Registering here pairs with the unregister in onDestroy; until onDestroy runs, the presenter
     * keeps receiving lifecycle events.
     */
    constructor(interfaceId: String, model: V) : super(model) {
        this.interfaceId = interfaceId
        this.model = model
        LifecycleManager.registerActivityObserver(this)
    }

    /**
     * Exchanges a provider token for an account. The type is mapped to the accType code sent with
     * the token, the attempt is tracked with code 2, and a progress subscriber (manual) or a
     * silent subscriber (auto-login) is subscribed to thirdPartyLoginV2. Both subscribers pass the
     * response to AgeValidator.ageCheck together with a processor that later calls a continuation
     * method. Example: type 6 with autoLogin false sends "tw" and uses AgeLoginProcessor.
     */
    open fun thirdPartyLogin(
        type: Int,
        token: String,
        autoLogin: Boolean,
        account: AccountEntity? = null
    ) {
        // Any other type leaves accType null, and the request is still sent with that null.
        val accType = when (type) {
            4 -> "gl"
            5 -> "fb"
            6 -> "tw"
            7 -> "dc"
            else -> null
        }

        // The same tracker type is used by every later trackLogin or trackAutoLogin call in this
        // flow, so success and failure records match the start record.
        val loginType = LoginTrackerHelper.getTrackerType(type, autoLogin)
        if (autoLogin) {
            MDKOSTracker.trackAutoLogin(loginType, loginType, 2)
        } else {
            MDKOSTracker.trackLogin(loginType, 2)
        }
        // The manual path shows progress text and tracks with trackLogin. The auto path is silent
        // and, on failure, switches the user to the account login screen.
        val subscriber = if (!autoLogin) {
            object : AgeGateLoginProgressSubscriber<ThirdPartyLoginEntity>() {
                override fun call0(result: BaseResponse<*>, headers: Headers) {
                    // For Google login, when the server returns 28444, fall back to the
                    // secondary client ID and retry.
                    if (type == 4) {
                        // A missing retCode counts as 0, so it can never match 28444.
                        val retCode = result.getRetCode() ?: 0
                        val agent = googleLoginAgent
                        // All three conditions must hold. A 28444 response with no Google agent,
                        // or with no secondary client ID, continues into the normal age check.
                        if (retCode == GOOGLE_CREDENTIAL_INVALID_CODE && agent != null && agent.hasSecondaryClientId()) {
                            LogUtils.w("FlexibleLoginPresenter server returned 28444 for Google login, initiating fallback to secondary client ID")
                            retryGoogleLoginWithSecondary(autoLogin = false, account = account)
                            // Returning here skips ageCheck, so this response produces no login.
                            // The retry's token comes back through the fresh subscription that
                            // retryGoogleLoginWithSecondary registers.
                            return
                        }
                    }

                    // The safe cast checks only BaseResponse, because generic arguments are
                    // erased. Missing data makes both flags false.
                    val reactivateRequired =
                        (result as? BaseResponse<ThirdPartyLoginEntity>)?.getData()?.getReactivateRequired()
                            ?: false
                    val deviceGrantRequired =
                        (result as? BaseResponse<ThirdPartyLoginEntity>)?.getData()?.getDeviceGrantRequired()
                            ?: false
                    // The processor receives this subscriber as its last argument, next to the
                    // uncast result and the token that was exchanged.
                    AgeValidator.ageCheck(
                        headers,
                        result as BaseResponse<ThirdPartyLoginEntity>,
                        reactivateRequired,
                        deviceGrantRequired,
                        account,
                        AgeLoginProcessor(
                            this@FlexibleLoginPresenter,
                            type,
                            loginType,
                            token,
                            result,
                            this
                        )
                    )
                }

                override fun getNoticeText(): String {
                    return OSTools.getString("login_request")
                }

                override fun onCompleted() {
                    super.onCompleted()

                    // Releases clickable only after super.onCompleted has run its own completion
                    // steps.
                    clickable = true
                }

                /**
                 * Records the failed manual login with code 4 under the same tracker type as the
                 * start.
                 */
                override fun handleOnError(t: Throwable?) {
                    MDKOSTracker.trackLogin(loginType, 4)
                }
            }
        } else {
            // Silent subscriber for auto-login. Its processor also receives the cached account, so
            // the parked entity can take that account's local id.
            object : AgeGateLoginSimpleSubscriber<ThirdPartyLoginEntity>() {
                override fun call0(result: BaseResponse<*>, headers: Headers) {
                    // Google auto-login: same 28444 fallback as above.
                    if (type == 4) {
                        val retCode = result.getRetCode() ?: 0
                        val agent = googleLoginAgent
                        if (retCode == GOOGLE_CREDENTIAL_INVALID_CODE && agent != null && agent.hasSecondaryClientId()) {
                            LogUtils.w("FlexibleLoginPresenter server returned 28444 for Google auto-login, initiating fallback to secondary client ID")
                            retryGoogleLoginWithSecondary(autoLogin = true, account = account)
                            return
                        }
                    }

                    val reactivateRequired =
                        (result as? BaseResponse<ThirdPartyLoginEntity>)?.getData()?.getReactivateRequired()
                            ?: false
                    val deviceGrantRequired =
                        (result as? BaseResponse<ThirdPartyLoginEntity>)?.getData()?.getDeviceGrantRequired()
                            ?: false
                    // AutoAgeLoginProcessor gets the same values as the manual processor plus the
                    // cached account.
                    AgeValidator.ageCheck(
                        headers, result as BaseResponse<ThirdPartyLoginEntity>,
                        reactivateRequired,
                        deviceGrantRequired,
                        account,
                        AutoAgeLoginProcessor(
                            this@FlexibleLoginPresenter, type, loginType, token,
                            result, this, account
                        )
                    )
                }

                override fun onCompleted() {
                    super.onCompleted()

                    clickable = true
                }

                /**
                 * On an auto-login failure, code 4 is tracked, the login_status_os preference is
                 * saved as true, this screen closes and the account login screen opens. The extra
                 * trackLogin(1, 1) fires only when that screen's event is a BridgeProxyUIEvent.
                 */
                override fun handleOnError(t: Throwable?) {
                    MDKOSTracker.trackAutoLogin(
                        loginType,
                        loginType,
                        4
                    )
                    PreferenceTools.saveBoolean(
                        ComboApplication.getContext(),
                        "login_status_os",
                        true
                    )

                    // Closing first and then showing the account login screen keeps one login
                    // screen open in place of the failed auto-login one.
                    ReplaceableUIManager.getInterfaceEvent(interfaceId).closeUI()
                    ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountLogin")
                        .showUI()
                    if (ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountLogin") is BridgeProxyUIEvent) {
                        MDKOSTracker.trackLogin(
                            1,
                            1
                        )
                    }
                }
            }
        }

        // Subscribing starts the request. The subscription is kept in compositeSubscription with
        // the presenter's other subscriptions.
        model.thirdPartyLoginV2(accType, token).subscribe(subscriber).let {
            compositeSubscription.add(it)
        }
    }

    /**
     * Finishes a manual third-party login once the age check lets it through. The account from the
     * response is stamped with its uid as login account, the provider type and the current time.
     * Its uid and type are published to SdkConfig, code 3 is tracked, and afterLogin receives the
     * response's reactivation, device-grant and real-name flags with a null return class.
     */
    internal fun onThirdPartyLoginContinue(
        type: Int,
        loginType: Int,
        token: String?,
        data: BaseResponse<ThirdPartyLoginEntity>,
        ageInfo: AgeEntity?
    ) {
        val entity = data.getData()
        val account = entity.getAccount().toAccount()
        account.setLoginAccount(account.getUid())
        account.setType(type)
        account.setThirdPartyLoginTimestamp(System.currentTimeMillis())
        // Only types 6 and 7 keep the provider token on the account; other types leave it unset
        // here.
        if (type == 6 || type == 7) {
            account.setThirdPartyToken(token)
        }
        // SdkConfig's account id and type are set before afterLogin, so code reached from
        // afterLogin sees the new account as the current one.
        SdkConfig.getInstance().accountId = account.getUid()
        SdkConfig.getInstance().accountType = account.getType().toString()

        MDKOSTracker.trackLogin(loginType, 3)
        LoginManager.getInstance().afterLogin(
            entity.getReactivateRequired(),
            entity.getDeviceGrantRequired(),
            entity.getVnRealNameRequired(),
            false,
            account,
            ageInfo,
            interfaceId,
            null
        )
    }

    /**
     * Used when the age gate has to run before login. The account is prepared as in
     * onThirdPartyLoginContinue but is parked with setTempAccountEntity instead of being logged
     * in. Ticket status 2 later passes that parked entity to afterLogin.
     */
    internal fun onThirdPartyLoginBeforeAgeGate(
        type: Int,
        loginType: Int,
        token: String?,
        data: BaseResponse<ThirdPartyLoginEntity>
    ) {
        val entity = data.getData()
        val account = entity.getAccount().toAccount()
        account.setLoginAccount(account.getUid())
        account.setType(type)
        account.setThirdPartyLoginTimestamp(System.currentTimeMillis())
        if (type == 6 || type == 7) {
            account.setThirdPartyToken(token)
        }
        SdkConfig.getInstance().accountId = account.getUid()
        SdkConfig.getInstance().accountType = account.getType().toString()

        MDKOSTracker.trackLogin(loginType, 3)
        // When a stored account has the same uid, its local id is copied, so the parked entity
        // refers to that stored row. Otherwise the id stays unset.
        var accountInDb = PassportOSHelper.getFirstAccountByAid(account.getUid())
        if (accountInDb != null) {
            account.setId(accountInDb.getId())
        }
        SdkConfig.getInstance().setTempAccountEntity(account)
    }

    /**
     * Unlike the manual path, tracking runs before the account fields are filled in; the global
     * account fields are set after them, so accountType is the provider's type.
     */
    internal fun onThirdPartyAutoLoginContinue(
        type: Int,
        loginType: Int,
        token: String?,
        data: BaseResponse<ThirdPartyLoginEntity>,
        ageInfo: AgeEntity?
    ) {
        val entity = data.getData()
        val account = entity.getAccount().toAccount()
        MDKOSTracker.trackAutoLogin(
            loginType,
            loginType,
            3
        )

        account.setLoginAccount(account.getUid())
        account.setType(type)
        account.setThirdPartyLoginTimestamp(System.currentTimeMillis())
        if (type == 6 || type == 7) {
            account.setThirdPartyToken(token)
        }
        SdkConfig.getInstance().accountId = account.getUid()
        SdkConfig.getInstance().accountType = account.getType().toString()

        // Unlike the manual path, this call names AccountLoginActivity as the return class.
        LoginManager.getInstance().afterLogin(
            entity.getReactivateRequired(),
            entity.getDeviceGrantRequired(),
            entity.getVnRealNameRequired(),
            false,
            account,
            ageInfo,
            interfaceId,
            "com.dalvivex.sdk.platform.module.login.AccountLoginActivity"
        )
    }

    /**
     * Auto-login version of onThirdPartyLoginBeforeAgeGate. The local id comes from the cached
     * account acc given by the caller, not from a lookup by uid. A null acc leaves the id unset.
     */
    internal fun onThirdPartyAutoLoginBeforeAgeGate(
        type: Int,
        loginType: Int,
        token: String?,
        data: BaseResponse<ThirdPartyLoginEntity>,
        acc: AccountEntity?
    ) {
        val entity = data.getData()
        val account = entity.getAccount().toAccount()
        MDKOSTracker.trackAutoLogin(
            loginType,
            loginType,
            3
        )

        account.setLoginAccount(account.getUid())
        account.setType(type)
        account.setThirdPartyLoginTimestamp(System.currentTimeMillis())
        if (type == 6 || type == 7) {
            account.setThirdPartyToken(token)
        }
        SdkConfig.getInstance().accountId = account.getUid()
        SdkConfig.getInstance().accountType = account.getType().toString()

        // Only the id is copied from the cached account. Every other field comes from the server
        // response.
        acc?.let {
            account.setId(it.getId())

        }

        SdkConfig.getInstance().setTempAccountEntity(account)
    }

    /**
     * Only the providers listed in platforms get an agent. With Google's left null, its clicks and
     * token subscription do nothing; the others fall back to their agent's instance. A null list
     * creates no agents.
     */
    fun initOtherLoginAgent(platforms: List<String>?) {
        // For the same provider, a later entry in the list overwrites the field set by an earlier
        // one. Unknown codes are ignored.
        platforms?.let { list ->
            list.forEach { loginType ->
                if (TextUtils.equals("gl", loginType)) {
                    // The credential agent is chosen if
                    // PassportOSHelper.isGoogleCredentialEnable() is true at the moment of this
                    // call; the choice is not checked again later.
                    googleLoginAgent =
                        if (PassportOSHelper.isGoogleCredentialEnable()) {
                            GoogleCredentialLoginAgent.getInstance(ComboApplication.getContext())
                        } else {
                            GoogleLoginAgent.getInstance(ComboApplication.getContext())
                        }
                } else if (TextUtils.equals("fb", loginType)) {
                    facebookLoginAgent = FacebookLoginAgent.getInstance()
                } else if (TextUtils.equals("tw", loginType)) {
                    twitterLoginAgent = TwitterLoginAgent.getInstance()
                } else if (TextUtils.equals("dc", loginType)) {
                    discordLoginAgent = DiscordLoginAgent.getInstance()
                }
            }
        }
        // create() runs on every non-null field, including fields left over from an earlier call
        // to this method.
        googleLoginAgent?.create()
        facebookLoginAgent?.create()
        twitterLoginAgent?.create()
        discordLoginAgent?.create()
    }

    /**
     * Every activity result is given to all present agents, so each agent also receives results
     * with request codes meant for the others.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        googleLoginAgent?.onActivityResult(requestCode, resultCode, data)
        facebookLoginAgent?.onActivityResult(requestCode, resultCode, data)
        twitterLoginAgent?.onActivityResult(requestCode, resultCode, data)
        discordLoginAgent?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Restarts a saved third-party account. The auto-login token subscriber is registered first,
     * then the type's agent is asked to log in from cache, so a token emitted at once already has
     * a listener. When the field for types 5 to 7 is null, registerLoginSub still subscribes
     * through the agent's instance, but no cached login is started. Other types do neither.
     */
    fun loginWithCache(accountEntity: AccountEntity) {
        val loginAgent = when (accountEntity.getType()) {
            4 -> {
                googleLoginAgent
            }
            5 -> {
                facebookLoginAgent
            }
            6 -> {
                twitterLoginAgent
            }
            7 -> {
                discordLoginAgent
            }
            else -> null
        }

        registerLoginSub(accountEntity.getType(), true, accountEntity)
        loginAgent?.loginWithCache(accountEntity)
    }

    /**
     * Handles a login button. Type 20 hands off to AuthLoginManager with interfaceId and returns
     * before any tracking. Types 4 to 7 track code 10, log the agent out, register a manual token
     * subscriber and launch the provider's login from the current activity.
     */
    fun handleOnClick(loginType: Int) {
        // -1000 remains only for unknown types. For those, loginAgent is null and the value is
        // never used.
        var type = -1000
        val loginAgent = when (loginType) {
            4 -> {
                type = loginType
                googleLoginAgent
            }
            5 -> {
                type = loginType
                // Facebook, Twitter and Discord take the agent's instance directly instead of the
                // field, so they work even when initOtherLoginAgent did not list them. Google uses
                // only the field.
                FacebookLoginAgent.getInstance()
            }
            20 -> {
                type = loginType
                AuthLoginManager.openHoYoLab(interfaceId)
                return
            }
            6 -> {
                type = loginType
                TwitterLoginAgent.getInstance()
            }
            7 -> {
                type = loginType
                DiscordLoginAgent.getInstance()
            }
            else -> null
        }

        // Unknown types are tracked as well, and the null agent stops the flow afterwards.
        MDKOSTracker.trackLogin(
            LoginTrackerHelper.getTrackerType(loginType, false),
            10
        )

        loginAgent?.let {
            // logout runs before registerLoginSub and launchLogin, so the new login starts from a
            // logged-out agent and its token reaches the new subscriber.
            it.logout()
            registerLoginSub(type, false)

            val activity = ComboApplication.getCurrentActivity()
            // The return class is the class name of the current coordinator activity model. When
            // there is none, AccountLoginActivity is used.
            val accountLoginClass =
                (CoordinatorUtils.getCurrentActivityModel()?.javaClass?.name)
                    ?: "com.dalvivex.sdk.platform.module.login.AccountLoginActivity"
            it.launchLogin(activity, accountLoginClass)
        }
    }

    /**
     * Retries Google login with the secondary client ID after the server returned
     * [GOOGLE_CREDENTIAL_INVALID_CODE]: switches the client ID, logs out, re-registers the
     * login subscription and logs in again.
     *
     * @param autoLogin true for auto-login, which logs in with the cached [account] instead of
     *   launching the login UI
     * @param account cached account of the auto-login flow
     */
    internal fun retryGoogleLoginWithSecondary(autoLogin: Boolean, account: AccountEntity?) {
        // The caller has already returned before ageCheck. So when there is no Google agent or the
        // switch fails, this flow ends with only the log line.
        val agent = googleLoginAgent ?: return
        if (!agent.switchToSecondaryClientId()) {
            LogUtils.w("FlexibleLoginPresenter retryGoogleLoginWithSecondary: switchToSecondary failed")
            return
        }
        LogUtils.d("FlexibleLoginPresenter retryGoogleLoginWithSecondary: autoLogin=$autoLogin, re-registering subscription and re-launching login")
        agent.logout()
        // Re-registering with the same autoLogin value gives the retried token the same kind of
        // subscriber, and the same 28444 check, as the first attempt.
        registerLoginSub(4, autoLogin, account)
        // Auto-login with a null account falls through to the interactive launch below.
        if (autoLogin && account != null) {
            agent.loginWithCache(account)
        } else {
            val activity = ComboApplication.getCurrentActivity()
            val className = CoordinatorUtils.getCurrentActivityModel()?.javaClass?.name
                ?: "com.dalvivex.sdk.platform.module.login.AccountLoginActivity"
            agent.launchLogin(activity, className)
        }
    }

    /**
     * Subscribes to the provider agent's token stream on the main thread and turns each token into
     * a thirdPartyLogin call. The subscriber depends on the mode. Manual Twitter OAuth v2 and
     * Discord get a SimpleSubscriber with no progress UI whose failure toast shows the error's own
     * text. Other manual types get a progress subscriber with a generic failure toast. Auto-login
     * failures also clear login status and return to the account login screen.
     */
    fun registerLoginSub(type: Int, autoLogin: Boolean, account: AccountEntity? = null) {
        val loginAgent = when (type) {
            4 -> {
                // Google has no instance fallback, so with a null field nothing is subscribed and
                // the existing subscription is left in place.
                googleLoginAgent
            }
            // A platform missing from getPlatforms() has no agent field; its login still runs
            // through the agent's instance, as handleOnClick launches it.
            5 -> {
                facebookLoginAgent ?: FacebookLoginAgent.getInstance()
            }
            6 -> {
                twitterLoginAgent ?: TwitterLoginAgent.getInstance()
            }
            7 -> {
                discordLoginAgent ?: DiscordLoginAgent.getInstance()
            }

            else -> null
        }

        loginAgent?.let { agent ->
            pendingThirdPartyLoginSubscription?.unsubscribe()

            val subscriber = if (!autoLogin) {
                // For Twitter the choice depends on TwitterLoginAgent.isTwitterOAuthV2() at
                // registration time. Twitter without OAuth v2 gets the progress subscriber.
                if ((type == 6 && TwitterLoginAgent.isTwitterOAuthV2()) || type == 7) {
                    object : SimpleSubscriber<String>() {
                        override fun call(token: String) {
                            thirdPartyLogin(type, token, autoLogin, account)
                        }

                        override fun handleOnError(t: Throwable?) {
                            interruptOnError(true)
                            // Inside this branch the type is always 6 or 7, so the message is the
                            // throwable's text, or an empty string when there is none.
                            val message = if (type == 6
                                || type == 7
                            ) {
                                t?.message ?: ""
                            } else {
                                OSTools.getString("login_failed")
                            }
                            ReplaceableUIManager.showToast(message)
                            // Each handleOnError here calls interruptOnError(true), shows a toast
                            // and releases clickable, in that order.
                            clickable = true
                        }
                    }
                } else {
                    object : OverSeaProgressSubscriber<String>() {
                        override fun call(token: String) {
                            thirdPartyLogin(type, token, autoLogin, account)
                        }

                        override fun getNoticeText(): String {
                            return OSTools.getString("login_request")
                        }

                        override fun handleOnError(t: Throwable?) {
                            interruptOnError(true)
                            val message = OSTools.getString("login_failed")
                            ReplaceableUIManager.showToast(message)
                            clickable = true
                        }
                    }
                }
            } else {
                object : SimpleSubscriber<String>() {
                    override fun call(token: String) {
                        thirdPartyLogin(type, token, autoLogin, account)
                    }

                    override fun handleOnError(t: Throwable?) {
                        interruptOnError(true)

                        val message = OSTools.getString("login_failed")
                        ReplaceableUIManager.showToast(message)

                        // For auto-login failures, the saved login status is cleared before the
                        // screen changes, so the account login screen that opens next does not try
                        // the same auto-login again.
                        PassportOSHelper.clearLoginStatus()
                        ReplaceableUIManager.getInterfaceEvent(interfaceId).closeUI()
                        ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountLogin")
                            .showUI()
                        if (ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountLogin") is BridgeProxyUIEvent) {
                            MDKOSTracker.trackLogin(
                                1,
                                1
                            )
                        }

                        clickable = true
                    }
                }
            }

            // observeOn moves delivery to the main thread, because the handlers show toasts and
            // switch screens.
            pendingThirdPartyLoginSubscription =
                agent.token().observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber)
            // The subscription is also added to compositeSubscription next to the presenter's
            // other subscriptions.
            pendingThirdPartyLoginSubscription?.let { subscription ->
                compositeSubscription.add(subscription)
            }
        }
    }

    /**
     * Guest login. A query of client type and device id, plus a g_version header, is signed with
     * HttpCompleteUtils.completeSign and sent. On success, the returned guest account is saved as
     * the current account, reported to LoginManager.loginResult and this screen closes.
     */
    fun guestLogin() {
        val query = HashMap<String, Any>()
        query["client"] = SDKInfo.clientType
        query["device"] = SdkConfig.getInstance().getGameConfig().getDeviceId()

        val header = HashMap<String, String>()
        header["g_version"] = SDKInfo.callerInfo.gameVersion
        val body = HttpCompleteUtils.completeSign(query, header)

        mModel.guestLogin(body)
            .subscribe(object : OverSeaProgressSubscriber<GuestLoginEntity>() {
                override fun call(result: GuestLoginEntity) {
                    val account = result.obtainGuest()
                    // The account is saved before loginResult, so SdkConfig already holds the
                    // stored entity when the result is reported.
                    saveGuestAccountEntity(account)

                    LoginManager.getInstance()
                        .loginResult(account.getUid(), account.getToken(), true, account.getCountry())

                    ReplaceableUIManager.getInterfaceEvent(interfaceId).closeUI()
                }

                override fun getNoticeText(): String {
                    return OSTools.getString("guest_login_request")
                }

                // Only APIException errors marked guest-full or guest-disabled are handled here:
                // they interrupt, show the alert and release clickable. Any other error does
                // nothing in this override.
                override fun handleOnError(e: Throwable) {
                    if (e is APIException && (e.isGuestFull() || e.isGuestDisable())) {
                        interruptOnError(true)

                        guestFull(e.message)
                        clickable = true
                    }
                }

                override fun onCompleted() {
                    super.onCompleted()

                    clickable = true
                }
            })
            .let {
                compositeSubscription.add(it)
            }
    }

    /**
     * Open so subclasses can change how the guest is stored. The value returned by saveOrUpdate,
     * not the argument, becomes the current account.
     */
    open fun saveGuestAccountEntity(account: AccountEntity) {
        val dao = AccountEntityDaoImpl()
        SdkConfig.getInstance().setCurrentAccountEntity(dao.saveOrUpdate(account))
    }

    /**
     * When the server message is null or empty, the localized tips_exprience_full text is used
     * instead.
     */
    fun guestFull(msg: String?) {
        val str = if (TextUtils.isEmpty(msg)) {
            OSTools.getString("tips_exprience_full")
        } else {
            msg
        }

        val okbtn = OSTools.getString("tips_ok")
        // str is never null here, because a null or empty msg takes the first branch; toString
        // only turns the nullable type into String.
        AlertComboUIEvent.showAlertUI(str.toString(), okbtn, true, GuestFullAlertAction())
    }

    /**
     * Lifecycle callback. Activity results go to every agent. On resume, the loading toast closes
     * and a pending Twitter intent, or else a pending Discord intent, is used once.
     */
    override fun update(o: Observable?, arg: Any?) {
        // Values are compared by identity, and the shared ON_ACTIVITY_RESULT value itself carries
        // the result data that is read next.
        if (arg === ActivityStatus.ON_ACTIVITY_RESULT) {
            val activityResultData =
                (arg as ActivityStatus).getActivityResultData()
            if (activityResultData != null) {
                onActivityResult(
                    activityResultData.getRequestCode(),
                    activityResultData.getResultCode(),
                    activityResultData.getData()
                )
            }
        } else if (arg === ActivityStatus.ON_RESUME) {
            // Closing the loading toast on resume covers returns from a provider's login page.
            ReplaceableUIManager.getInterfaceEvent("Common.LoadingToast")
                .closeUI()
            val twitterIntent = TwitterLoginAgent.getInstance().getPendingIntent()
            if (twitterIntent != null) {
                // The pending intent is cleared before its token is used, so a second resume does
                // not start the login again.
                TwitterLoginAgent.getInstance().setPendingIntent(null)
                val extras = twitterIntent?.extras
                if (extras != null && extras.containsKey("twitter_token")) {
                    val token = twitterIntent.getStringExtra("twitter_token")
                    if (token != null) {
                        // The subscriber is registered before notify, so the token the agent emits
                        // already has a listener.
                        registerLoginSub(
                            6,
                            false
                        )
                        TwitterLoginAgent.getInstance().notify(token)
                    }
                }
            } else {
                // Discord is checked only when no Twitter intent is pending; a Discord intent
                // waiting next to one is handled on a later resume.
                val discordIntent = DiscordLoginAgent.getInstance().pendingIntent
                if (discordIntent != null) {
                    DiscordLoginAgent.getInstance().pendingIntent = null
                    val extras = discordIntent?.extras
                    if (extras != null && extras.containsKey("discord_token")) {
                        val token = discordIntent.getStringExtra("discord_token")
                        if (token != null) {
                            registerLoginSub(
                                7,
                                false
                            )
                            DiscordLoginAgent.getInstance().notify(token)
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the observer added in the constructor, after the base cleanup has run.
     */
    override fun onDestroy() {
        super.onDestroy()
        LifecycleManager.unregisterActivityObserver(this)
    }

    /**
     * 第三方注册链路，加载ticketId参数并跳转至注册页面
     */
    fun loadTicketAtThirdReg(payload: String) {
        // Same request as loadTicket; only the subscriber type differs. Both subscribers are given
        // this presenter and the payload.
        mModel.ageLoadTicket(payload)
            .subscribe(LoadTicketAtThirdRegSubscriber(this, payload))
            .let {
                compositeSubscription.add(it)
            }
    }

    /**
     * 加载ticketId参数并处理结果
     */
    fun loadTicket(payload: String) {
        mModel.ageLoadTicket(payload)
            .subscribe(LoadTicketSubscriber(this, payload))
            .let {
                compositeSubscription.add(it)
            }
    }

    /**
     * isShowAgeGateDialog stays true while the dialog is up. The cancel button (or the back key)
     * and onLoadTicket*Continue reset it.
     */
    fun showAgeGateDialog(payload: String, time: String) {
        // Set before the dialog is built, so code that checks the flag already sees a dialog in
        // progress.
        LoginManager.getInstance().isShowAgeGateDialog = true
        val activity = ComboApplication.getCurrentActivity()
        val listener = object : TwoButtonCustomDialogLayout.OnClickListener {
            // Cancel clears the flag and the dialog and tracks code 4. Only for an
            // AutoLoginNoticePresenter does it also close the loading view and show the account
            // list screen.
            override fun onLeftButtonClick() {
                LoginManager.getInstance().isShowAgeGateDialog = false
                ageGateDialog?.dismiss()
                ageGateDialog = null
                MDKOSTracker.traceAgeGate(
                    2,
                    4
                )

                if (this@FlexibleLoginPresenter is AutoLoginNoticePresenter) {
                    ReplaceableUIManager.getInterfaceEvent("Common.Loading")
                        .closeUI()
                    ReplaceableUIManager.getInterfaceEvent(
                        "Login.OverseaAccountListLogin"
                    )
                        .showUI()
                }
            }

            // Next leaves the dialog open. A ticket continuation dismisses it once the ticket
            // response arrives.
            override fun onRightButtonClick() {
                loadTicket(payload)
                MDKOSTracker.traceAgeGate(
                    2,
                    3
                )
            }
        }
        ageGateDialog = TwoButtonCustomDialog(
            activity, listener,
            OSTools.getString("account_age_verify_title"),
            AgeValidator.getValidationTips(time),
            OSTools.getString("combo_platform_cancel"),
            OSTools.getString("next")
        )
        // Outside taps are ignored. The cancel listener reuses onLeftButtonClick, so back behaves
        // exactly like the cancel button.
        ageGateDialog?.setCanceledOnTouchOutside(false)
        ageGateDialog?.setCancelable(true)
        ageGateDialog?.setOnCancelListener {
            listener.onLeftButtonClick()
        }
        ageGateDialog?.show()

        // 埋点：拉起生日填写对话框
        MDKOSTracker.traceAgeGate(
            2,
            2
        )
    }

    /**
     * Shows a one-button notice that the age gate is unavailable. The confirm action and the close
     * action run the same steps: track code 2 and, for an AutoLoginNoticePresenter, close loading,
     * clear login status and show the account list when an account of type 2 or 3 is stored,
     * otherwise account login.
     */
    fun showMaPendingDialog() {
        val activity = ComboApplication.getCurrentActivity()
        // Declared before it is built, so both lambdas can dismiss the dialog they belong to.
        var dialog: OneButtonDialog? = null
        dialog = OneButtonDialog(activity, {
            dialog?.dismiss()

            // 埋点：弹窗确认成功
            MDKOSTracker.traceAgeGateBan(
                0,
                2
            )

            if (this@FlexibleLoginPresenter is AutoLoginNoticePresenter) {
                ReplaceableUIManager.getInterfaceEvent("Common.Loading")
                    .closeUI()
                PassportOSHelper.clearLoginStatus()
                val hoyolabCount = AccountEntityDaoImpl().countByTypes(
                    2,
                    3
                )
                if (hoyolabCount > 0) {
                    ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountListLogin")
                        .showUI()
                } else {
                    ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountLogin")
                        .showUI()
                }
            }
        }, { _, _ ->
            dialog?.dismiss()

            MDKOSTracker.traceAgeGateBan(
                0,
                2
            )

            if (this@FlexibleLoginPresenter is AutoLoginNoticePresenter) {
                ReplaceableUIManager.getInterfaceEvent("Common.Loading")
                    .closeUI()
                PassportOSHelper.clearLoginStatus()
                val hoyolabCount = AccountEntityDaoImpl().countByTypes(
                    2,
                    3
                )
                if (hoyolabCount > 0) {
                    ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountListLogin")
                        .showUI()
                } else {
                    ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountLogin")
                        .showUI()
                }
            }
        },
            "",
            Icon.getIconPath("sdk/img/nav_close_default.png"),
            OSTools.getString("account_age_gate_unavailable_description"),
            OSTools.getString("account_age_gate_unavailable_confirm")
        )

        // The dialog is shown and then made non-cancelable, so back and outside taps do not close
        // it and the user has to use one of its two actions.
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        MDKOSTracker.traceAgeGateBan(
            0,
            1
        )
    }

    /**
     * 反馈加载ticket的结果
     */
    internal fun onLoadTicketContinue(
        payload: String?,
        t: BaseResponse<AgeTicketEntity>
    ) {
        val loadTicketResult = t.getData()
        // Stored in LoginTrackerHelper, so each traceAgeGate call below carries this ticket id, or
        // null when none came back.
        LoginTrackerHelper.ageTicketId = loadTicketResult.getTicketId()
        // Status 1 opens the date picker when a ticket id came back. Status 2 logs in the parked
        // temporary account. Statuses 3, 4, 10 and 11 open the age gate web page and report the
        // block. Any other status shows a JSON error toast and returns to a login screen.
        when (loadTicketResult.getStatus()) {
            1 -> {
                // Status 1 without a ticket id is handled like an unknown status, with the same
                // toast, screen choice and trace code 13.
                if (loadTicketResult.getTicketId() != null) {
                    // The date picker returns to the UI selector when accounts other than
                    // third-party ones exist (the login screen stands for it), and to account
                    // login otherwise.
                    MDKOSRouter.goToAgeGateDatePicker(
                        if (PassportOSHelper.getAccountListCountExcludeThirdParty() > 0) {
                            LoginManager.ACCOUNT_LOGIN
                        } else "com.dalvivex.sdk.platform.module.login.AccountLoginActivity",
                        payload,
                        loadTicketResult.getTicketId()!!
                    )
                } else {
                    ReplaceableUIManager.showToast(
                        OSTools.getString("network_json_error"), "negative"
                    )

                    // The account list is chosen when at least one account of type 2 or 3 is
                    // stored; otherwise account login is shown.
                    val dao = AccountEntityDaoImpl()
                    val hoyolabCount = dao.countByTypes(
                        2,
                        3
                    )

                    if (hoyolabCount > 0) {
                        ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountListLogin")
                            .showUI()
                    } else {
                        ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountLogin")
                            .showUI()
                    }

                    MDKOSTracker.traceAgeGate(
                        2,
                        13,
                        LoginTrackerHelper.ageTicketId
                    )
                }
            }

            2 -> {
                // Uses the entity parked by a BeforeAgeGate method. The fourth argument is true
                // here, while the third-party continuations pass false.
                LoginManager.getInstance().afterLogin(
                    false,
                    false,
                    false,
                    true,
                    SdkConfig.getInstance().getTempAccountEntity(),
                    null,
                    "Login.OverseaAccountLogin",
                    "com.dalvivex.sdk.platform.module.login.AccountLoginActivity"
                )

                MDKOSTracker.traceAgeGate(
                    2,
                    11,
                    LoginTrackerHelper.ageTicketId
                )
            }

            3, 4, 11, 10 -> {
                // The web page is built from the same payload the ticket was loaded with, and
                // AgeGateLifecycleManager is told the gate blocked the login.
                openUrl(payload)
                AgeGateLifecycleManager.onAgeGateBlocked()

                MDKOSTracker.traceAgeGate(
                    2,
                    12,
                    LoginTrackerHelper.ageTicketId
                )
            }

            else -> {
                ReplaceableUIManager.showToast(
                    OSTools.getString("network_json_error"), "negative"
                )

                val dao = AccountEntityDaoImpl()
                val hoyolabCount = dao.countByTypes(
                    2,
                    3
                )

                if (hoyolabCount > 0) {
                    ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountListLogin")
                        .showUI()
                } else {
                    ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountLogin")
                        .showUI()
                }

                MDKOSTracker.traceAgeGate(
                    2,
                    13,
                    LoginTrackerHelper.ageTicketId
                )
            }
        }

        // Runs after every status. It closes the dialog left open by onRightButtonClick and clears
        // the flag that showAgeGateDialog set.
        ageGateDialog?.dismiss()
        ageGateDialog = null
        LoginManager.getInstance().isShowAgeGateDialog = false
    }

    /**
     * Same routing as onLoadTicketContinue with two differences: the date picker gets an extra
     * true argument, and failures always return to account login without counting stored accounts.
     */
    internal fun onLoadTicketAtThirdRegContinue(
        payload: String?,
        t: BaseResponse<AgeTicketEntity>
    ) {
        val loadTicketResult = t.getData()
        LoginTrackerHelper.ageTicketId = loadTicketResult.getTicketId()
        when (loadTicketResult.getStatus()) {
            1 -> {
                if (loadTicketResult.getTicketId() != null) {
                    MDKOSRouter.goToAgeGateDatePicker(
                        if (PassportOSHelper.getAccountListCountExcludeThirdParty() > 0) {
                            LoginManager.ACCOUNT_LOGIN
                        } else "com.dalvivex.sdk.platform.module.login.AccountLoginActivity",
                        payload,
                        loadTicketResult.getTicketId()!!,
                        true
                    )
                } else {
                    ReplaceableUIManager.showToast(
                        OSTools.getString("network_json_error"), "negative"
                    )

                    // Unlike onLoadTicketContinue, the stored account count is not checked here
                    // before a screen is chosen.
                    ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountLogin")
                        .showUI()

                    MDKOSTracker.traceAgeGate(
                        2,
                        13,
                        LoginTrackerHelper.ageTicketId
                    )
                }
            }

            2 -> {
                LoginManager.getInstance().afterLogin(
                    false,
                    false,
                    false,
                    true,
                    SdkConfig.getInstance().getTempAccountEntity(),
                    null,
                    "Login.OverseaAccountLogin",
                    "com.dalvivex.sdk.platform.module.login.AccountLoginActivity"
                )

                MDKOSTracker.traceAgeGate(
                    2,
                    11,
                    LoginTrackerHelper.ageTicketId
                )
            }

            3, 4, 11, 10 -> {
                openUrl(payload)
                AgeGateLifecycleManager.onAgeGateBlocked()

                MDKOSTracker.traceAgeGate(
                    2,
                    12,
                    LoginTrackerHelper.ageTicketId
                )
            }

            else -> {
                ReplaceableUIManager.showToast(
                    OSTools.getString("network_json_error"), "negative"
                )

                ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountLogin")
                    .showUI()

                MDKOSTracker.traceAgeGate(
                    2,
                    13,
                    LoginTrackerHelper.ageTicketId
                )
            }
        }

        // Dismisses and clears the dialog and its flag even when this flow began without
        // showAgeGateDialog; each step does nothing when nothing is showing.
        ageGateDialog?.dismiss()
        ageGateDialog = null
        LoginManager.getInstance().isShowAgeGateDialog = false
    }

    /**
     * 根据payload信息，拼装并拉起网页
     */
    private fun openUrl(payload: String?) {
        // MDKOverSeaDomain builds the age gate URL from the payload, which may be null, and
        // LoginManager.showWeb opens it with an empty second argument.
        LoginManager.getInstance().showWeb(
            MDKOverSeaDomain.getAgeGateUrl(payload),
            ""
        )
    }
}
