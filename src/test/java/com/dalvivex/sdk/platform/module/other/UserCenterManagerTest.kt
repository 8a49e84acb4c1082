package com.dalvivex.sdk.platform.module.other

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.dalvivex.sdk.platform.SchemeActivity
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountEntityDaoImpl
import com.dalvivex.sdk.platform.config.SdkConfig
import com.landaRen.GetMobileInfo.MainActivity
import com.landaren.combo.framework.ComboInternal
import com.landaren.torvinor.TorviNorActivity
import com.torvinor.module.passport.platform.os.PassportWebDialog
import com.torvinor.server.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UserCenterManagerTest {

    private fun settleUntil(done: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("no answer")
    }

    private fun answer(index: Int): String {
        settleUntil { TorviNorActivity.MESSAGES.any { it.contains("\"callback_index\":$index,") } }
        return TorviNorActivity.MESSAGES.first { it.contains("\"callback_index\":$index,") }
    }

    @Test
    fun userCenterBindsTwitterThenTheDeletedAccountLeavesTheDevice() {
        TorviNorActivity.MESSAGES.clear()
        LocalServer.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ComboInternal.invoke("combo", "game_init_start", null, -1)
        ComboInternal.invoke("passport_os", "app_login_by_password", """{"account":"centre@example.org","password":"pw"}""", 0)
        val aid = answer(0).substringAfter("\"aid\":\"").substringBefore('"')
        assertEquals(aid, SdkConfig.getInstance().currentAccountEntity.uid)

        ComboInternal.invoke("passport_os", "open_user_center", null, 1)
        shadowOf(Looper.getMainLooper()).idle()
        val page = ShadowDialog.getLatestDialog() as PassportWebDialog
        val web = shadowOf(page.webView)
        assertTrue(web.lastLoadedUrl, web.lastLoadedUrl.contains("login-platform/mobile.html?"))
        assertTrue(web.lastLoadedUrl.contains("bind_plat=twitter%2Cdiscord"))
        val bridge = web.getJavascriptInterface(PassportWebDialog.BRIDGE)
        val post = { message: String -> bridge.javaClass.getMethod("postMessage", String::class.java).apply { isAccessible = true }.invoke(bridge, message) }

        // the page binds Twitter: its sign-in page opens, the deep link brings the token to the page
        post("""{"action":"need_third_token","type":"tw"}""")
        shadowOf(Looper.getMainLooper()).idle()
        val signIn = shadowOf(activity).nextStartedActivity.data!!
        assertEquals("twitter", signIn.getQueryParameter("route"))
        val back = "${signIn.getQueryParameter("scheme")}?token=tw-token&message_id=${signIn.getQueryParameter("message_id")}"
        Robolectric.buildActivity(SchemeActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(back))).create()
        assertTrue(web.lastEvaluatedJavascript, web.lastEvaluatedJavascript.contains("\"token\":\"tw-token\""))

        post("""{"action":"account_deleted"}""")
        assertTrue(answer(1).contains("\"ret\":0,\"msg\":\"Account Delete\""))
        assertNull(SdkConfig.getInstance().currentAccountEntity)
        assertNull(ComboInternal.passportPlatformOSInternal()!!.getCurrentAccount())
        assertNull(AccountEntityDaoImpl().findByUid(aid))
    }
}
