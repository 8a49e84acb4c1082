package com.torvinor.module.notice.js

import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.torvinor.module.notice.NoticeDialog
import com.torvinor.module.notice.NoticeHandler
import com.torvinor.module.notice.entity.GetAuthKeyEntity
import com.torvinor.module.notice.utils.NoticeUtils
import com.torvinor.support.basewebview.js.IJsHandler
import com.torvinor.support.basewebview.js.JsBridge
import org.json.JSONObject

/**
 * announceRequest {"auth_appid"}: the page asks for the player's auth key, with which it reads
 * the player's own notices. A key is kept per app, player and server until NoticeHandler drops
 * its keys; a new one comes from the server (url id getAuthKey), asked with the params that the
 * notices were opened with as x-rpc- headers.
 */
class AnnounceReqBridge(private val dialog: NoticeDialog, private val announcementParams: Map<String, String>?) : IJsHandler {
    override fun handle(bridge: JsBridge, params: JSONObject, callback: String?) {
        val authAppid = params.optString("auth_appid")
        val uid = NoticeUtils.getUid() ?: ""
        val region = NoticeUtils.getRegion() ?: ""
        val key = "$authAppid|$uid|$region"
        NoticeHandler.instance.cacheAuthKeyMap[key]?.let {
            bridge.answer(callback, 0, "success", it)
            return
        }
        ComboNetClient.default().requestWithUrlId("getAuthKey").withRequestConfig { builder ->
            ComboNetClient.fullCommonHeader(builder)
            announcementParams?.forEach { (name, value) -> builder.header("x-rpc-$name", value) }
            builder.post(mapOf("auth_appid" to authAppid, "game_uid" to uid, "region" to region))
        }.enqueue(object : ComboResponseCallback<GetAuthKeyEntity>() {
            override fun onSuccess(response: GetAuthKeyEntity?) {
                if (response?.authkey.isNullOrEmpty()) {
                    onFailure(-1, IllegalStateException("no auth key"))
                    return
                }
                NoticeHandler.instance.cacheAuthKeyMap[key] = response!!
                bridge.answer(callback, 0, "success", response)
            }

            override fun onFailure(errCode: Int, t: Throwable) {
                if (dialog.isShowing) {
                    NoticeUtils.showToast("combo_notice_auth_key_failed")
                }
                bridge.answer(callback, errCode, t.message ?: "auth key failed", null)
            }
        })
    }
}
