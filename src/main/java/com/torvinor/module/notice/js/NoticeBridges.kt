package com.torvinor.module.notice.js

import com.landaren.platform.utilities.JsonHelper
import com.torvinor.module.notice.NoticeDialog
import com.torvinor.module.notice.NoticeHandler
import com.torvinor.module.notice.entity.AnnListResponseEntity
import com.torvinor.module.platform.data.SDKData
import com.torvinor.support.basewebview.js.IJsHandler
import com.torvinor.support.basewebview.js.JsBridge
import org.json.JSONObject

/** announceRedPoint {"state"}: the page's red point is on ("true") or read ("false"). */
class AnnounceRedPointBridge(private val dialog: NoticeDialog) : IJsHandler {
    override fun handle(bridge: JsBridge, params: JSONObject, callback: String?) {
        dialog.redPointChange(params.optString("state"))
        bridge.answer(callback, 0, "success", null)
    }
}

/** announceImportantRedPoint {"state"}: the same for the important notices' red point. */
class AnnounceImportantRedPointBridge(private val dialog: NoticeDialog) : IJsHandler {
    override fun handle(bridge: JsBridge, params: JSONObject, callback: String?) {
        dialog.importantRedPointStateChange(params.optString("state"))
        bridge.answer(callback, 0, "success", null)
    }
}

/** close: the page closes the notices, as the player would. */
class CloseBridge(private val dialog: NoticeDialog) : IJsHandler {
    override fun handle(bridge: JsBridge, params: JSONObject, callback: String?) {
        NoticeHandler.instance.notifyAnnouncementClosedByUser("user close notice")
        dialog.dismiss()
    }
}

/** pushAnnList {"list": [...]}: the page's list of notices with what the player has read, for the logged-out red point. */
class PushAnnListBridge : IJsHandler {
    override fun handle(bridge: JsBridge, params: JSONObject, callback: String?) {
        val list = JsonHelper.fromJSON(params.toString(), AnnListResponseEntity::class.java)
        NoticeHandler.instance.checkAnnListResponse(list, SDKData.getInstance().gameData.serverId, fromNoticeBridge = true)
        bridge.answer(callback, 0, "success", null)
    }
}

/** consumeRedPoint {"ann_id", "remind_ver"}: the player read a notice. */
class ConsumeRedPointBridge : IJsHandler {
    override fun handle(bridge: JsBridge, params: JSONObject, callback: String?) {
        NoticeHandler.instance.webConsumeRedPoint(params.optInt("ann_id"), params.optInt("remind_ver"))
        bridge.answer(callback, 0, "success", null)
    }
}
