/*
 * Base screen for picking a third-party or guest login. At construction it asks the subclass for
 * platform codes through getPlatforms, gives them to the presenter, and forwards any Twitter or
 * Discord token found in the launching intent. getLoginSelectLayouts turns the same codes into
 * button widgets. Each button click either opens the more-logins screen or invokes a coordinator
 * element chosen by type code. Tokens that arrive while the screen is hidden are taken from each
 * agent's pendingIntent in onResume. Every method with a body, apart from init, first checks m__m
 * and, if it redirects that method's index, hands the call to invocationDispatch instead of
 * running the body.
 */
package com.dalvivex.sdk.platform.module.login

import android.content.Intent
import android.os.Looper
import android.text.TextUtils
import android.view.MotionEvent

import com.torvinor.openapi.ComboApplication
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.sdk.platformmdkos.R
import com.dalvivex.sdk.platform.PassportOSHelper
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.common.mvp.BaseMvpActivity
import com.dalvivex.sdk.platform.coordinator.CoordinatorUtils
import com.dalvivex.sdk.platform.module.login.agent.DiscordLoginAgent
import com.dalvivex.sdk.platform.module.login.agent.TwitterLoginAgent
import com.dalvivex.sdk.platform.module.login.passport.AuthLoginManager
import com.dalvivex.sdk.platform.module.login.view.MultipleLoginLayout

import java.util.ArrayList

import org.json.JSONObject

/**
 * Self is the concrete subclass and T its presenter. mPresenter is read in init, so it must
 * already be set by the BaseMvpActivity constructor, which runs before this class's init block.
 */
abstract class FlexibleLoginActivity<Self : FlexibleLoginActivity<Self, T>, T : FlexibleLoginPresenter<T, *>>(sdkActivity: SdkActivity, intent: Intent) : BaseMvpActivity<T>(sdkActivity, intent) {

    /**
     * Returns platform codes in display order; a null result yields no buttons. It is called from
     * init, before the subclass's own property initializers have run, so an implementation must
     * not depend on them.
     */
    abstract fun getPlatforms(): List<String>?

    init {
        val platforms = getPlatforms()
        // The presenter's agents are set up and onCreate runs before the token checks below, so a
        // token from the launch intent is forwarded only after both.
        mPresenter.initOtherLoginAgent(platforms)
        mPresenter.onCreate()
        val extras = intent.extras
        // A token in the launching intent is handled at once, with the same registerLoginSub code
        // (6 for the Twitter token, 7 for the Discord token) used by processTwitterLogin and
        // processDiscordLogin. The subscription is registered before the agent is notified.
        if (extras != null && extras.containsKey("twitter_token")) {
            mPresenter.registerLoginSub(6, false)
            val stringExtra = intent.getStringExtra("twitter_token")
            TwitterLoginAgent.getInstance().notify(stringExtra)
        }
        if (extras != null && extras.containsKey("discord_token")) {
            mPresenter.registerLoginSub(7, false)
            val stringExtra = intent.getStringExtra("discord_token")
            DiscordLoginAgent.getInstance().notify(stringExtra)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, requestCode, resultCode, data)
            return
        }
        // Without a redirect, the base class handles the result first and the presenter then
        // receives the same three values.
        super.onActivityResult(requestCode, resultCode, data)
        mPresenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        val director = m__m
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, *ArrayHelper.EMPTY)
            return
        }
        super.onResume()
        // Re-enables the login buttons on every resume, undoing the clickable = false set by a
        // button click.
        mPresenter.clickable = true;
        run {
            // A pending Twitter intent is consumed once: it is cleared before it is read, so a
            // later resume does not process it again. The loading toast is closed only if the
            // intent carries a token. Because run is inline, the return leaves onResume itself, so
            // a Discord intent pending at the same time waits for the next resume.
            val pendingIntent = TwitterLoginAgent.getInstance().pendingIntent
            if (pendingIntent != null) {
                TwitterLoginAgent.getInstance().pendingIntent = null
                val extras = pendingIntent.extras
                if (extras != null && extras.containsKey("twitter_token")) {
                    ReplaceableUIManager.getInterfaceEvent("Common.LoadingToast").closeUI()
                    processTwitterLogin(pendingIntent.getStringExtra("twitter_token"))
                }
                return
            }
        }

        run {
            // Same consume-once handling for Discord, reached only when no Twitter intent was
            // pending.
            val pendingIntent = DiscordLoginAgent.getInstance().pendingIntent
            if (pendingIntent != null) {
                DiscordLoginAgent.getInstance().pendingIntent = null
                val extras = pendingIntent.extras
                if (extras != null && extras.containsKey("discord_token")) {
                    ReplaceableUIManager.getInterfaceEvent("Common.LoadingToast").closeUI()
                    processDiscordLogin(
                            pendingIntent.getStringExtra(
                                    "discord_token"
                            )
                    )
                }
            }
        }
    }

    /**
     * Same steps as the Twitter branch in init, for a token found on resume; a null token is
     * passed to notify unchanged.
     */
    private fun processTwitterLogin(twitterToken: String?) {
        val director = m__m
        if (director != null && director.isRedirect(2)) {
            director.invocationDispatch(2, this, twitterToken)
            return
        }
        Looper.getMainLooper()
        mPresenter.registerLoginSub(6, false)
        TwitterLoginAgent.getInstance().notify(twitterToken)
    }

    private fun processDiscordLogin(discordToken: String?) {
        val director = m__m
        if (director != null && director.isRedirect(3)) {
            director.invocationDispatch(3, this, discordToken)
            return
        }
        Looper.getMainLooper()
        mPresenter.registerLoginSub(7, false)
        DiscordLoginAgent.getInstance().notify(discordToken)
    }

    /**
     * Builds one widget per recognised code, in the order getPlatforms returns them; a repeated
     * code gives repeated buttons. Example: type 0 with [gl, xx, more] gives two Small widgets,
     * Google then More, and xx is skipped.
     */
    fun getLoginSelectLayouts(type: Int): List<MultipleLoginLayout> {
        val director = m__m
        if (director != null && director.isRedirect(4)) {
            return director.invocationDispatch(4, this, type) as List<MultipleLoginLayout>
        }
        var platforms = getPlatforms()
        val multipleLoginLayout: MutableList<MultipleLoginLayout> = ArrayList()
        // type 0 uses the small button template, anything else the big one
        val viewInfo: MultipleLoginLayout.TemplateLoginViewInfo = if (type == 0) MultipleLoginLayout.TemplateLoginViewInfo.Small else MultipleLoginLayout.TemplateLoginViewInfo.Big
        if (platforms != null) {
            for (platform in platforms) {
                if (TextUtils.equals("gl", platform)) {
                    multipleLoginLayout.add(getLoginSelectLayout(MultipleLoginLayout.Google(viewInfo)))
                } else if (TextUtils.equals("fb", platform)) {
                    multipleLoginLayout.add(getLoginSelectLayout(MultipleLoginLayout.Facebook(viewInfo)))
                } else if (TextUtils.equals("tw", platform)) {
                    multipleLoginLayout.add(getLoginSelectLayout(MultipleLoginLayout.Twitter(viewInfo)))
                } else if (TextUtils.equals("dc", platform)) {
                    multipleLoginLayout.add(getLoginSelectLayout(MultipleLoginLayout.Discord(viewInfo)))
                } else if (TextUtils.equals("ts", platform)) {
                    multipleLoginLayout.add(getLoginSelectLayout(MultipleLoginLayout.Tourist(viewInfo)))
                } else if (TextUtils.equals("hoyolab", platform) && PassportOSHelper.isOpenPassport() && AuthLoginManager.isHoYoLabInstalled) {
                    AuthLoginManager.setHoYoLabDisplayed(true)
                    multipleLoginLayout.add(getLoginSelectLayout(MultipleLoginLayout.HoYoLab(viewInfo)))
                } else if (TextUtils.equals("more", platform)) {
                    multipleLoginLayout.add(getLoginSelectLayout(MultipleLoginLayout.More(viewInfo)))
                } else if (TextUtils.equals("hoyolab", platform)) {
                    // A skipped "hoyolab" clears the HoYoLab-displayed flag; unknown codes add
                    // nothing and leave it.
                    AuthLoginManager.setHoYoLabDisplayed(false)
                }
            }
        }
        return multipleLoginLayout
    }

    fun getLoginSelectLayout(multipleLoginType: MultipleLoginLayout.LoginViewType): MultipleLoginLayout {
        val director = m__m
        if (director != null && director.isRedirect(5)) {
            return director.invocationDispatch(5, this, multipleLoginType) as MultipleLoginLayout
        }
        // More is matched by class first; otherwise typeCode picks the view id. Example: code 6
        // gets button_oversea_twitter, and any code other than 3–7 or 20 falls back to the More
        // id.
        var multipleLoginWidget = MultipleLoginLayout(sdkActivity, multipleLoginType)
        val id: Int = if (multipleLoginType is MultipleLoginLayout.More) {
            R.id.button_oversea_more
        } else {
            when (multipleLoginType.typeCode) {
                3 -> R.id.button_oversea_tourist
                4 -> R.id.button_oversea_google
                5 -> R.id.button_oversea_facebook
                6 -> R.id.button_oversea_twitter
                7 -> R.id.button_oversea_discord
                20 -> R.id.button_oversea_hoyolab
                else -> R.id.button_oversea_more
            }
        }
        multipleLoginWidget.setId(id)
        // Clicks are ignored while the presenter's clickable is false. More opens the other screen
        // without touching clickable. Any other type sets clickable to false and invokes its
        // coordinator element with an empty JSONObject. A code with no branch still leaves
        // clickable false until the next onResume.
        multipleLoginWidget.setOnClickListener { view ->
            val clickDirector = m__m
            if (clickDirector != null && clickDirector.isRedirect(8)) {
                // This redirect passes null as the receiver and the activity as the first
                // argument, unlike the method-level redirects.
                clickDirector.invocationDispatch(8, null, this, multipleLoginType, view)
                return@setOnClickListener
            }
            if (!mPresenter.clickable) {
                return@setOnClickListener
            }
            if (multipleLoginType is MultipleLoginLayout.More) {
                handleMoreClick()
            } else {
                mPresenter.clickable = false
                when (multipleLoginType.typeCode) {
                    3 -> {
                        CoordinatorUtils.getElementById("Login.OverseaAccountLogin.GuestLoginButton")
                                .invocation.invoke(JSONObject(), null)
                    }
                    4 -> {
                        CoordinatorUtils.getElementById("Login.OverseaAccountLogin.GoogleLoginButton")
                                .invocation.invoke(JSONObject(), null)
                    }
                    5 -> {
                        CoordinatorUtils.getElementById("Login.OverseaAccountLogin.FacebookLoginButton")
                                .invocation.invoke(JSONObject(), null)
                    }
                    6 -> {
                        CoordinatorUtils.getElementById("Login.OverseaAccountLogin.TwitterLoginButton")
                                .invocation.invoke(JSONObject(), null)
                    }
                    7 -> {
                        CoordinatorUtils.getElementById("Login.OverseaAccountLogin.DiscordLoginButton")
                                .invocation.invoke(JSONObject(), null)
                    }
                    20 -> {
                        CoordinatorUtils.getElementById("Login.OverseaAccountLogin.HoYoLabLoginButton")
                                .invocation.invoke(JSONObject(), null)
                    }
                }
            }
        }
        return multipleLoginWidget
    }

    private fun handleMoreClick() {
        val director = m__m
        if (director != null && director.isRedirect(6)) {
            director.invocationDispatch(6, this, *ArrayHelper.EMPTY)
            return
        }
        // Reopens SdkActivity with the model extra naming MoreLoginActivity. CLEAR_TOP closes any
        // activities above an existing SdkActivity in the target task instead of stacking new ones
        // over it.
        val intent = Intent(
                ComboApplication.getCurrentActivity(),
                SdkActivity::class.java
        )
        intent.putExtra(
                "model",
                "com.dalvivex.sdk.platform.module.login.MoreLoginActivity"
        )
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        sdkActivity.startActivity(intent)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val director = m__m
        if (director != null && director.isRedirect(7)) {
            return director.invocationDispatch(7, this, ev) as Boolean
        }
        // Multi-touch events are consumed and never reach the views, so a second finger cannot
        // press a button. Example: pointerCount 2 returns true without dispatching.
        return if (ev.pointerCount > 1) true else super.dispatchTouchEvent(ev)
    }

    /**
     * Shared by every instance, so one redirect applies to all subclasses at once.
     */
    companion object {
        // Hotfix hook; when set, calls are redirected to the patch
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
