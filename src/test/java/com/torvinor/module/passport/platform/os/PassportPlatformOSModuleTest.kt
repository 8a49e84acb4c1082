/*
 * Robolectric tests that drive the passport module as the game does: each call goes through
 * ComboInternal.invoke with a fresh callback index, and its answer is found by polling
 * TorviNorActivity.MESSAGES for the JSON whose module and callback_index match. Before each test,
 * setUp empties the shared message list, starts a LocalServer and sends the game_init_start stage.
 * The tests cover password sign-in, region and sign-out, role presence data, signing in again from
 * a migrated account list, stored AB test results, the region header and page cookies,
 * cookie-token injection, and the user-center web dialog.
 */
package com.torvinor.module.passport.platform.os

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.CookieManager
import com.dalvivex.sdk.platform.SchemeActivity
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountEntityDaoImpl
import com.dalvivex.sdk.platform.config.SdkConfig
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.landaRen.GetMobileInfo.MainActivity
import com.landaRen.sdk.webview.cookie.CookieTokenInjector
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.framework.ComboInternal
import com.landaren.platform.account.oversea.sdk.domain.model.SignInHistory
import com.landaren.torvinor.TorviNorActivity
import com.torvinor.module.passport.platform.os.abtest.ABTwitterLoginTypeConfigEntity
import com.torvinor.module.passport.platform.os.abtest.ABUserCenterConfigEntity
import com.torvinor.openapi.ComboApplication
import com.torvinor.server.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.landaren.platform.account.oversea.sdk.data.remote.entity.ABUserCenterConfigEntity as SdkABUserCenterConfigEntity

@RunWith(RobolectricTestRunner::class)
class PassportPlatformOSModuleTest {
    /**
     * Started anew in setUp. The region test registers a route on it and builds its request URL
     * from baseUrl.
     */
    private lateinit var server: LocalServer
    /**
     * The next callback index, raised by one per invoke so each answer can be matched to its call.
     * JUnit builds a new instance per test, so every test starts counting at 0.
     */
    private var index = 0
    /**
     * Looked up on each access. The !! fails the test with a NullPointerException if ComboInternal
     * has no passport module.
     */
    private val module get() = ComboInternal.passportPlatformOSInternal()!!

    @Before
    fun setUp() {
        // MESSAGES outlives a single test, so clearing it stops answer() from matching an earlier
        // test's answer that has the same index.
        TorviNorActivity.MESSAGES.clear()
        server = LocalServer.start()
        // Index -1 can never equal an index from invoke, which starts at 0, so answer() never
        // mistakes a stage reply for a call's answer.
        ComboInternal.invoke("combo", "game_init_start", null, -1)
    }

    /**
     * Makes up to 300 rounds of idling the main looper, checking done, then sleeping 10 ms, which
     * gives background threads about 3 s to post. It throws AssertionError("no answer") if done
     * stays false.
     */
    private fun settleUntil(done: () -> Boolean) {
        repeat(300) {
            // Idling first runs whatever background work has posted to the main thread before done
            // is checked.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("no answer")
    }

    /** The game's call; its callback index. */
    private fun invoke(function: String, params: String = "{}"): Int =
        index++.also { ComboInternal.invoke("passport_os", function, params, it) }

    /** The answer to the call of that callback index, once it came. */
    private fun answer(mine: Int): JsonObject {
        var answer: JsonObject? = null
        settleUntil {
            // Every message is parsed again each round. The text before the first space is a
            // prefix, and the JSON follows it. The first match wins, so a later answer with the
            // same index is ignored.
            answer = TorviNorActivity.MESSAGES.map { JsonParser.parseString(it.substringAfter(' ')).asJsonObject }
                .firstOrNull { it["module"].asString == "passport_os" && it["callback_index"].asInt == mine }
            answer != null
        }
        return answer!!
    }

    /** The game's call and the answer it gets. */
    private fun call(function: String, params: String = "{}"): JsonObject = answer(invoke(function, params))

    /**
     * Signs in with password "pw" and returns only the answer's data object, which holds the aid
     * and box.
     */
    private fun signIn(name: String) =
        call("app_login_by_password", """{"account":"$name","password":"pw"}""").getAsJsonObject("data")

    @Test
    fun gameSignsInReadsTheAccountSetsTheRegionAndSignsOut() {
        val signedIn = call("app_login_by_password", """{"account":"player@example.org","password":"secret"}""")
        assertEquals(0, signedIn["ret"].asInt)
        val aid = signedIn.getAsJsonObject("data")["aid"].asString
        val current = call("get_current_account").getAsJsonObject("data")
        assertEquals(aid, current.getAsJsonObject("account")["aid"].asString)
        // set_current_region echoes the new region in its data, and get_current_region then reads
        // back the same value.
        assertEquals("us", call("set_current_region", """{"region":"us"}""").getAsJsonObject("data")["region"].asString)
        assertEquals("us", call("get_current_region").getAsJsonObject("data")["region"].asString)
        assertEquals(0, call("sign_out")["ret"].asInt)
        // After sign_out, get_current_account still answers, but with signed_in false.
        assertFalse(call("get_current_account").getAsJsonObject("data")["signed_in"].asBoolean)

        val wrong = call("app_login_by_password", """{"account":"player@example.org","password":"nope"}""")
        // A wrong password answers ret -3101 together with this exact message.
        assertEquals(-3101, wrong["ret"].asInt)
        assertEquals("Incorrect account or password", wrong["msg"].asString)
    }

    @Test
    fun discordRolePresenceNeedsASignedInAccount() {
        signIn("discord@example.org")
        // The activity field is a JSON string, so the test looks for the game_uid inside its text.
        val presence = call("get_discord_role_presence_data", """{"game_biz":"game_global","region":"os_euro","game_uid":"7001"}""")
        assertEquals(0, presence["ret"].asInt)
        assertTrue(presence.getAsJsonObject("data")["activity"].asString.contains("\"game_uid\":\"7001\""))
        call("sign_out")
        // Once signed out the call fails with -3, even though a game_uid is given.
        assertEquals(-3, call("get_discord_role_presence_data", """{"game_uid":"7001"}""")["ret"].asInt)
    }

    @Test
    fun migratedAccountListSignsInAgain() {
        val aid = signIn("moved@example.org")["aid"].asString
        // Takes the signed-in account, deletes every stored account, then puts the account into
        // sign-in history. account_list_sign_in_verify must therefore sign in from the history
        // alone.
        val account = module.getCurrentAccount()!!
        module.deleteAllAccounts()
        module.migrateMDKAccountsToSignHistory(SignInHistory(listOf(account)))
        assertEquals(aid, call("account_list_sign_in_verify", """{"aid":"$aid"}""").getAsJsonObject("data")["aid"].asString)
        assertEquals(aid, module.getCurrentAccount()!!.aid)
        // An aid that is not in the history answers -3.
        assertEquals(-3, call("account_list_sign_in_verify", """{"aid":"1"}""")["ret"].asInt)
    }

    @Test
    fun abTestResultsAreSavedAndReadInBothPackages() {
        // The game_init_success stage starts the AB test fetch. Its result is stored
        // asynchronously, so the test polls for it.
        ComboInternal.invoke("combo", "game_init_success", null, -1)
        settleUntil { ABUserCenterConfigEntity.loadABTestResult() != null }
        val context = ComboApplication.getContext()
        val userCenter = ABUserCenterConfigEntity.loadABTestResult()!!
        assertEquals("scene_user_center", userCenter.sceneId)
        // Both entity types read the same stored result, so their config values must be equal.
        assertEquals(userCenter.configValue, SdkABUserCenterConfigEntity.loadABTestResult(context)!!.configValue)
        // The second scene's result may arrive after the first one, so it is polled for
        // separately.
        settleUntil { ABTwitterLoginTypeConfigEntity.loadABTestResult(context) != null }
        assertEquals("scene_twitter_login", ABTwitterLoginTypeConfigEntity.loadABTestResult(context)!!.sceneId)
    }

    @Test
    fun serverRegionGoesOnTheSdkRequestsAndIntoThePagesCookies() {
        // The region is set before sign-in, and the sign-in answer's box carries it, here "eu".
        module.setCurrentRegion("eu")
        assertEquals("eu", signIn("region@example.org")["box"].asString)
        // The route replies with the request's x-rpc-server_region header, so the body shows what
        // the SDK's network client sent.
        server.register("t/region") { LocalServer.Reply.ok(it.headers["x-rpc-server_region"]) }
        var header: String? = null
        ComboNetClient.default().requestUrl(server.baseUrl() + "t/region").enqueue(object : ComboResponseCallback<String>() {
            override fun onSuccess(response: String?) {
                header = response
            }

            // On failure, header gets a non-null text, so settleUntil ends and the assertion shows
            // the error code.
            override fun onFailure(errCode: Int, t: Throwable) {
                header = "failed $errCode"
            }
        })
        settleUntil { header != null }
        assertEquals("eu", header)

        val page = "https://notice.example.org/index.html"
        // getCookie returns every cookie for the URL as one string, hence the contains checks. The
        // string is also the failure message.
        module.setBoxAndRegionCookie(page)
        val cookies = CookieManager.getInstance().getCookie(page)
        assertTrue(cookies, cookies.contains("account_box=eu") && cookies.contains("server_region=eu"))
    }

    @Test
    fun cookieTokenGoesOnlyToAllowedHttpsPages() {
        // A signed-in account is needed for a cookie token to exist.
        signIn("cookie@example.org")
        val results = mutableListOf<Boolean>()
        // HTTPS together with the use_cookie_token=true query is the case that shouldInject
        // accepts.
        val allowed = "https://user.landaren.com/center?use_cookie_token=true"
        assertTrue(CookieTokenInjector.shouldInject(allowed))
        // The callback reports whether the token was injected. It arrives asynchronously, so the
        // test waits on the count of results.
        CookieTokenInjector.injectCookieToken(allowed) { results += it }
        settleUntil { results.size == 1 }
        // The same host over plain http reports false.
        CookieTokenInjector.injectCookieToken("http://user.landaren.com/center") { results += it }
        settleUntil { results.size == 2 }
        assertEquals(listOf(true, false), results)
        assertTrue(CookieManager.getInstance().getCookie(allowed).contains("cookie_token_v2="))
        // After sign_out, the allowed URL also reports false, as results[2] shows.
        call("sign_out")
        CookieTokenInjector.injectCookieToken(allowed) { results += it }
        settleUntil { results.size == 3 }
        assertFalse(results[2])
    }

    @Test
    fun userCenterBindsTwitterThenTheDeletedAccountLeavesTheDevice() {
        // MainActivity is set up first so that activities the page starts are recorded on its
        // shadow (nextStartedActivity).
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val aid = signIn("centre@example.org")["aid"].asString
        assertEquals(aid, SdkConfig.getInstance().currentAccountEntity.uid)

        // Uses invoke rather than call: the answer to open_user_center only comes once the page
        // reports account_deleted, so the index is kept for later.
        val centre = invoke("open_user_center")
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog appears once the main looper is idled, so the latest dialog is the
        // user-center page.
        val page = ShadowDialog.getLatestDialog() as PassportWebDialog
        val web = shadowOf(page.webView)
        settleUntil { web.lastLoadedUrl != null }
        assertTrue(web.lastLoadedUrl, web.lastLoadedUrl.contains("login-platform/mobile.html?"))
        // The commas of the bind_plat list are URL-encoded as %2C.
        assertTrue(web.lastLoadedUrl.contains("bind_plat=google%2Ctwitter%2Cdiscord"))
        val bridge = web.getJavascriptInterface(PassportWebDialog.BRIDGE)
        // Calls the bridge's postMessage reflectively, as the page's script would. isAccessible is
        // set so a non-public bridge class can still be invoked.
        val post = { message: String -> bridge.javaClass.getMethod("postMessage", String::class.java).apply { isAccessible = true }.invoke(bridge, message) }

        // the page binds Twitter: its sign-in page opens, the deep link brings the token to the page
        post("""{"action":"need_third_token","type":"tw"}""")
        shadowOf(Looper.getMainLooper()).idle()
        // The third-party sign-in opens as a started activity whose data URI carries route, scheme
        // and message_id.
        val signIn = shadowOf(activity).nextStartedActivity.data!!
        assertEquals("twitter", signIn.getQueryParameter("route"))
        // Builds the deep link the sign-in page would return: its scheme, plus the token and the
        // same message_id so the page can match the reply.
        val back = "${signIn.getQueryParameter("scheme")}?token=tw-token&message_id=${signIn.getQueryParameter("message_id")}"
        // create() delivers the deep link, and SchemeActivity hands the token to the page as
        // evaluated JavaScript.
        Robolectric.buildActivity(SchemeActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(back))).create()
        assertTrue(web.lastEvaluatedJavascript, web.lastEvaluatedJavascript.contains("\"token\":\"tw-token\""))

        post("""{"action":"account_deleted"}""")
        // Waits on the index kept from open_user_center, which gets its answer only now.
        val answer = answer(centre)
        assertEquals(0, answer["ret"].asInt)
        assertEquals("Account Delete", answer["msg"].asString)
        // The deleted account is gone from three places: the SDK config, the module, and the
        // account DAO.
        assertNull(SdkConfig.getInstance().currentAccountEntity)
        assertNull(module.getCurrentAccount())
        assertNull(AccountEntityDaoImpl().findByUid(aid))
    }
}
