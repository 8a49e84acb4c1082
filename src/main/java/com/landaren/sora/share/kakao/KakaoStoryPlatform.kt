/*
 * Shares content to the Kakao Story app by building ACTION_SEND intents aimed at its package. Text
 * goes straight into an intent, while an image is first converted by FetchFileTask and then
 * attached as a stream. Several images fall back to sharing the first one only when autoDegrade is
 * set. Results are reported through ShareManager's dispatch callbacks.
 */
package com.landaren.sora.share.kakao

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.landaren.sora.share.core.FetchFileTask
import com.landaren.sora.share.core.Platform
import com.landaren.sora.share.core.ShareConstants
import com.landaren.sora.share.core.ShareData
import com.landaren.sora.share.core.ShareManager

internal class KakaoStoryPlatform : Platform {

    override fun identity(): String = ShareConstants.SharePlatformConst.KAKAO_STORY

    override fun init(context: Context) {
    }

    override fun share(activity: Activity, shareType: String, data: ShareData) {
        when (shareType) {
            ShareConstants.ShareTypeConst.TEXT -> {
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    setPackage("com.kakao.story")
                    putExtra(Intent.EXTRA_SUBJECT, data.title)
                    putExtra(Intent.EXTRA_TEXT, data.content)
                }
                // resolveActivity returns null when no installed activity handles an intent
                // targeted at this package, and that case is reported as the app being
                // uninstalled.
                if (activity.packageManager.resolveActivity(intent, 0) != null) {
                    activity.startActivity(intent)
                } else {
                    ShareManager.dispatchUninstalled()
                }
            }

            ShareConstants.ShareTypeConst.IMAGE -> {
                val img = data.img
                if (img == null) {
                    ShareManager.dispatchShareFailure(-2, "image cannot be null")
                } else {
                    // The callback receives a string that is parsed as a Uri, or null when
                    // conversion fails, which is reported with code -2.
                    FetchFileTask(activity, arrayListOf("com.kakao.story")) { file ->
                        if (file == null) {
                            ShareManager.dispatchShareFailure(-2, "image convert to file failure")
                        } else {
                            val intent = Intent(Intent.ACTION_SEND).apply {
                                type = "image/*"
                                putExtra(Intent.EXTRA_STREAM, Uri.parse(file))
                                // TextUtils.isEmpty treats null and an empty string alike, so text
                                // is attached only when content has characters.
                                if (!TextUtils.isEmpty(data.content)) {
                                    putExtra(Intent.EXTRA_TEXT, data.content)
                                }
                                setPackage("com.kakao.story")
                            }
                            if (activity.packageManager.resolveActivity(intent, 0) != null) {
                                activity.startActivity(intent)
                                //启动成功
                                ShareManager.dispatchShareStart()
                                // Start and success are dispatched together right after launching,
                                // so success here means the Kakao Story screen opened.
                                ShareManager.dispatchShareSuccess()
                            } else {
                                ShareManager.dispatchUninstalled()
                            }
                        }
                    }.execute(img)
                }
            }

            ShareConstants.ShareTypeConst.MULTI_IMAGES -> {
                // Degrading re-enters share as IMAGE with only the first image, so images [a, b,
                // c] shares a, and a null or empty list ends in the "image cannot be null"
                // failure.
                if(data.autoDegrade){
                    share(activity, ShareConstants.ShareTypeConst.IMAGE,
                        ShareData(img = data.images?.firstOrNull(), content = data.content))
                }else{
                    ShareManager.dispatchUnSupport(shareType, "Wechat don't support multi-picture!")
                    return
                }
            }

            else -> {
                //如果都不满足 调用不支持回调
                ShareManager.dispatchUnSupport(shareType, "Kakao do not support this king of ShareType.")
            }
        }
    }
}
