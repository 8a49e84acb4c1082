package com.torvinor.module.share

import cn.sharesdk.framework.Platform
import com.landaren.hoyolab.share.common.bean.ContentBean
import com.landaren.hoyolab.share.common.bean.ShareType
import com.landaren.hoyolab.share.core.action.HoYoLabShareAction
import com.landaren.hoyolab.share.core.listener.HoYoShareStatusListener
import com.landaren.myssdk.share.utils.MysShareAction
import com.landaren.myssdk.share.utils.MysShareStatusListener
import com.torvinor.framework.base.SDKConfig
import org.json.JSONObject

/**
 * The share platforms, in the order of their game codes (SharePlatform): SinaWeibo is 1 and
 * HoYoLabComment 17, as ShareHandler takes a platform's code from its ordinal. The first eleven
 * share through ShareSDK under their own names; the last six through the community share SDKs.
 */
enum class PlatformDevInfo {
    SinaWeibo, QQ, Wechat, Twitter, KakaoStory, QZone, WechatMoments, Facebook, Instagram, WhatsApp,
    FacebookMessenger, MiHoYoMIX, MiHoYoPic, MiHoYoComment, HoYoLabMix, HoYoLabPic, HoYoLabComment;

    private val devInfo = HashMap<String, Any?>()

    /**
     * Takes the platform's settings from its section of share_config.json.
     */
    fun parseJson(json: JSONObject) {
        devInfo.clear()
        for (key in json.keys()) {
            devInfo[key] = json.get(key)
        }
        devInfo["Name"] = name
    }

    fun getDevInfoMap(): HashMap<String, Any?> = devInfo

    fun getPlatformName(): String? = name

    /**
     * ShareSDK's params from the game's share json: title and text, the first image, and for a
     * web share (type 3) the link and its title.
     */
    fun setPlatformShareParams(params: Platform.ShareParams, json: JSONObject) {
        params.setTitle(json.optString(ShareConst.ShareInfo.TITLE))
        params.setText(json.optString(ShareConst.ShareInfo.CONTENT))
        images(json).firstOrNull()?.let { params.setImagePath(it) }
        if (json.optInt(ShareConst.ShareInfo.TYPE) == ShareConst.ShareType.WEB) {
            params.setUrl(json.optString(ShareConst.ShareInfo.URL))
            json.optString(ShareConst.ShareInfo.URL_TITLE).takeIf { it.isNotEmpty() }?.let { params.setTitle(it) }
        }
    }

    fun share(json: JSONObject, listener: MysShareStatusListener) {
        val action = MysShareAction(SDKConfig.getInstance().activity, kind().name)
            .setTitle(json.optString(ShareConst.ShareInfo.TITLE))
            .setText(text(json))
            .setImages(images(json))
        json.optString(ShareConst.ShareInfo.POST).takeIf { it.isNotEmpty() }?.let { action.setPostId(it) }
        action.share(listener)
    }

    fun share(json: JSONObject, listener: HoYoShareStatusListener) {
        val action = HoYoLabShareAction(SDKConfig.getInstance().activity)
            .setShareType(kind())
            .setTitle(json.optString(ShareConst.ShareInfo.TITLE))
            .setContent(ContentBean(text(json), images(json)))
        json.optString(ShareConst.ShareInfo.POST).takeIf { it.isNotEmpty() }?.let { action.setPostId(it) }
        action.share(listener)
    }

    /** The kind of community post: a comment on the game's post, pictures, or text with pictures. */
    private fun kind() = when (this) {
        MiHoYoPic, HoYoLabPic -> ShareType.PIC
        MiHoYoComment, HoYoLabComment -> ShareType.COMMENT
        else -> ShareType.MIX
    }

    private fun images(json: JSONObject): List<String> =
        json.optJSONArray(ShareConst.ShareInfo.IMAGES)?.let { array -> (0 until array.length()).map { array.getString(it) } }
            ?: emptyList()

    /** The text, with the link after it for a web share. */
    private fun text(json: JSONObject): String {
        val content = json.optString(ShareConst.ShareInfo.CONTENT)
        return if (json.optInt(ShareConst.ShareInfo.TYPE) == ShareConst.ShareType.WEB) {
            listOf(content, json.optString(ShareConst.ShareInfo.URL)).filter { it.isNotEmpty() }.joinToString("\n")
        } else {
            content
        }
    }
}
