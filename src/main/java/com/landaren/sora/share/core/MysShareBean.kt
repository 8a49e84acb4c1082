/*
 * Holds a share post's display name, type, text, images, links and optional config fields,
 * enforcing size limits as content is added. Text is cut to textLimit, images stop at three, and
 * each link's URL and label are cut. The companion functions create the subclass for each kind of
 * post.
 */
package com.landaren.sora.share.core

import android.content.Context
import android.net.Uri
import java.io.File

open class MysShareBean(
    packageName: String,
    val shareType: ShareType,
    private val textLimit: Int
) {

    var hoyolabConfigBean: HoyolabConfigBean? = null
        private set

    fun setHoyolabConfig(gameId: String?, templateId: String?, eventId: String?, source: String?, categoryID: String?) {
        hoyolabConfigBean = HoyolabConfigBean(gameId, templateId, eventId, source, categoryID)
    }

    var disPlayName = packageName

    var content: ContentBean = ContentBean()

    fun setText(text: String) {
        // Length is checked on the trimmed text, and cut text comes out trimmed, but text within
        // the limit is kept untrimmed; with textLimit 5, "  abcdefg " becomes "abcde".
        content.text = if (text.trim().length > textLimit) {
            text.trim().substring(0, textLimit)
        } else {
            text
        }
    }

    fun addRemoteImage(url: String) {

        // Remote and local images share this list, so at most three of any mix are kept and later
        // ones are silently dropped.
        if (content.img.size >= 3) {
            return
        }
        content.img.add(url)
    }

    fun addLocalImage(context: Context, filepath: String) {
        if (content.img.size >= 3) return
        content.img.add(
            Uri.fromFile(
                File(filepath)
            ).toString())
    }

    class ContentBean {
        var text: String = ""
        var img = mutableListOf<String>()
        var linkBean: List<LinkBean> = mutableListOf()
    }

    enum class ShareType {
        MIX,
        PIC,
        COMMENT,
        INSTANT,
        FORWARD,
        TEMPLATE
    }

    data class HoyolabConfigBean(
        var gameId: String?,
        var templateId: String?,
        var eventId: String?,
        var source: String?,
        var categoryID: String?,
    )

    class LinkBean(link: String, desc: String) {
        val linkUrl = if (link.length > 1000) {
            link.substring(0, 1000)
        } else {
            link
        }

        /**
         * The label is desc cut to 15 characters, or the untruncated link when desc is blank.
         */
        val linkContent: String =
            if (desc.isNotBlank()) {
                if (desc.length > 15)
                    desc.substring(0, 15)
                else
                    desc
            } else {
                link
            }
    }

    companion object {

        fun post(pkgName: String) = MixPostBean(pkgName)

        fun imgPost(pkgName: String) = ImagePostBean(pkgName)

        fun comment(pkgName: String, postId: String) = CommentBean(pkgName, postId)

        fun instant(pkgName: String) = InstantBean(pkgName)

        fun forward(pkgName: String) = ForwardBean(pkgName)

        fun template(pkgName: String) = TemplateBean(pkgName)
    }

}
