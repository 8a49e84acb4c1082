/*
 * Connects the generic share flow to the HoYoLAB share SDK. share() first checks that the app is
 * installed. It then maps each share type onto a configured HoYoLabShareAction and calls share
 * with this object as the status listener. The image types first turn images into file paths
 * through FetchFileTask or MultiImagesTask and share only from their callbacks, so the result can
 * arrive after share() has returned. Every outcome goes back through ShareManager: local failures
 * are dispatched directly with code -2, while start, success, cancel and SDK errors arrive through
 * the four listener overrides.
 */
package com.landaren.sora.share.hoyolab

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.landaren.hoyolab.share.core.action.HoYoLabShareAction
import com.landaren.hoyolab.share.core.listener.HoYoShareStatusListener
import com.landaren.sora.share.core.CommentBean
import com.landaren.sora.share.core.FetchFileTask
import com.landaren.sora.share.core.MultiImagesTask
import com.landaren.sora.share.core.MysShareBean
import com.landaren.sora.share.core.Platform
import com.landaren.sora.share.core.PostBean
import com.landaren.sora.share.core.ShareConstants
import com.landaren.sora.share.core.ShareData
import com.landaren.sora.share.core.ShareManager
import com.landaren.sora.share.core.TemplateBean
import java.io.File

/**
 * Has no fields; every share call builds its own action objects, so nothing carries over from one
 * call to the next.
 */
class HoyolabPlatform : Platform, HoYoShareStatusListener {
    /**
     * Returns the HOYOLAB platform constant; it names the platform and is separate from the share
     * type passed to share.
     */
    override fun identity(): String {
        return ShareConstants.SharePlatformConst.HOYOLAB
    }

    /**
     * Left empty: nothing is prepared in advance, since the SDK action is created from the
     * activity on each share call.
     */
    override fun init(context: Context) {

    }

    /**
     * A shareType that matches none of the five branches does nothing and dispatches no outcome at
     * all.
     */
    override fun share(activity: Activity, shareType: String, data: ShareData) {
        // This action is used for the install check and is reused only by the HYPERION branch; the
        // other branches build fresh actions.
        val action = HoYoLabShareAction(activity)
        if (!action.isHoYoLABInstalled) {
            // Returns before any share type is examined, so an uninstalled app yields only the
            // uninstalled event and no failure.
            ShareManager.dispatchUninstalled()
            return
        }
        when (shareType) {
            ShareConstants.ShareTypeConst.TEXT -> {
                // Plain text is sent as a MIX post whose content holds only the text, with no
                // images or links.
                HoYoLabShareAction(activity)
                    .setShareType(com.landaren.hoyolab.share.common.bean.ShareType.MIX)
                    .setTitle(data.title)
                    .setContent(com.landaren.hoyolab.share.common.bean.ContentBean(data.content))
                    .share(this)
            }

            ShareConstants.ShareTypeConst.IMAGE -> {
                // apply returns the non-null image, so the elvis below runs only when img itself
                // is null.
                data.img?.apply {
                    // The task gets the HoYoLAB package name and the HoYoLabPIC size limit and
                    // calls back with a file path or null; execute(this) hands it the image.
                    FetchFileTask(
                        activity,
                        arrayListOf("com.landaren.hoyolab"),
                        fileLimitSize = ShareConstants.FileLimit.HoYoLabPIC,
                    ) {
                        if (it != null) {
                            HoYoLabShareAction(activity)
                                .setShareType(com.landaren.hoyolab.share.common.bean.ShareType.PIC)
                                .setTitle(data.title)
                                .setContent(
                                    com.landaren.hoyolab.share.common.bean.ContentBean(
                                        data.content,
                                        arrayListOf(Uri.fromFile(File(it)).toString()),
                                    )
                                )
                                .share(this@HoyolabPlatform)
                        } else {
                            ShareManager.dispatchShareFailure(
                                -2,
                                "image convert to file failure"
                            )
                        }
                    }.execute(this)
                } ?: ShareManager.dispatchShareFailure(
                    -2,
                    "image cannot be null"
                )
            }

            ShareConstants.ShareTypeConst.WEB_PAGE -> {
                // A web page becomes a MIX post with no text and a single link whose URL is
                // data.link and whose label is data.content.
                HoYoLabShareAction(activity)
                    .setShareType(com.landaren.hoyolab.share.common.bean.ShareType.MIX)
                    .setTitle(data.title)
                    .setContent(
                        com.landaren.hoyolab.share.common.bean.ContentBean(
                            linkBean = mutableListOf(
                                com.landaren.hoyolab.share.common.bean.LinkBean(
                                    data.link,
                                    data.content
                                )
                            )
                        )
                    )
                    .share(this)
            }

            ShareConstants.ShareTypeConst.HYPERION -> {
                // A null bean is reported as a failure, like the image branches' "image cannot be
                // null".
                data.mysShareBean?.apply {
                    // Inside apply, disPlayName and hoyolabConfigBean resolve on this bean; the
                    // alias keeps the casts below readable.
                    val mysShareBean = this
                    // Set before the type switch, so the display name applies to comment, post and
                    // template shares alike.
                    action.setDisplayName(disPlayName)
                    when (mysShareBean.shareType) {
                        MysShareBean.ShareType.COMMENT -> {
                            // The COMMENT type is set before the cast; if the cast fails, this
                            // action is dropped without being shared.
                            action.setShareType(com.landaren.hoyolab.share.common.bean.ShareType.COMMENT)
                            val commentBean = mysShareBean as? CommentBean
                            if (commentBean == null) {
                                ShareManager.dispatchShareFailure(
                                    -2,
                                    "comment bean parse error"
                                )
                                // apply is inline, so this return exits share() itself and skips
                                // the action.share call at the end of the branch.
                                return
                            }
                            // A comment targets an existing post by postId; no title, topics or
                            // config fields are set for it.
                            action.setPostId(commentBean.postId)
                            action.setContent(
                                com.landaren.hoyolab.share.common.bean.ContentBean(
                                    commentBean.content.text,
                                    commentBean.content.img,
                                    commentBean.content.linkBean.map {
                                        // Each link is copied into an SDK LinkBean in order; an
                                        // empty source list gives an empty mutable list.
                                        com.landaren.hoyolab.share.common.bean.LinkBean(
                                            it.linkUrl,
                                            it.linkContent
                                        )
                                    }.toMutableList()
                                )
                            )
                        }

                        MysShareBean.ShareType.PIC, MysShareBean.ShareType.MIX -> {
                            // PIC and MIX both read a PostBean; the only difference between them
                            // is the SDK share type chosen below.
                            val hoYoLabBean = mysShareBean as? PostBean
                            if (hoYoLabBean == null) {
                                ShareManager.dispatchShareFailure(
                                    -2,
                                    "post bean parse error"
                                )
                                return
                            }
                            // The else arm cannot be reached because the outer branch admits only
                            // PIC and MIX; it only completes the expression.
                            action.setShareType(
                                when (mysShareBean.shareType) {
                                    MysShareBean.ShareType.PIC -> com.landaren.hoyolab.share.common.bean.ShareType.PIC
                                    MysShareBean.ShareType.MIX -> com.landaren.hoyolab.share.common.bean.ShareType.MIX
                                    else -> com.landaren.hoyolab.share.common.bean.ShareType.MIX
                                }
                            )
                            action.setTopicIds(hoYoLabBean.topicIds)
                            action.setTitle(hoYoLabBean.title)
                            action.setContent(
                                com.landaren.hoyolab.share.common.bean.ContentBean(
                                    hoYoLabBean.content.text,
                                    hoYoLabBean.content.img,
                                    hoYoLabBean.content.linkBean.map {
                                        com.landaren.hoyolab.share.common.bean.LinkBean(
                                            it.linkUrl,
                                            it.linkContent,
                                        )
                                    }.toMutableList()
                                )
                            )
                            // Each optional config field is applied only when both
                            // hoyolabConfigBean and that field are non-null; otherwise its setter
                            // is never called.
                            hoyolabConfigBean?.source?.apply {
                                action.setSource(this)
                            }
                            hoyolabConfigBean?.gameId?.apply {
                                action.setGameId(this)
                            }
                            hoyolabConfigBean?.eventId?.apply {
                                action.setEventId(this)
                            }
                            hoyolabConfigBean?.categoryID?.apply {
                                action.setClassifyId(this)
                            }
                        }

                        else -> {
                            // Every other bean type is treated as a template post. The version
                            // check runs before the cast, so an older HoYoLAB gets this failure
                            // whatever the bean is.
                            if (!action.isSupportComposeTemplatePost) {
                                ShareManager.dispatchShareFailure(
                                    -2,
                                    "current version hoyolab not support template"
                                )
                                return
                            }
                            // A bean that is not a TemplateBean fails here, after the version
                            // check, and again ends share() through the inline return.
                            val hoYoLabBean = mysShareBean as? TemplateBean
                            if (hoYoLabBean == null) {
                                ShareManager.dispatchShareFailure(
                                    -2,
                                    "template bean parse error"
                                )
                                return
                            }
                            action.setShareType(com.landaren.hoyolab.share.common.bean.ShareType.TEMPLATE)
                            action.setTopicIds(hoYoLabBean.topicIds)
                            action.setContent(
                                com.landaren.hoyolab.share.common.bean.ContentBean(
                                    hoYoLabBean.content.text,
                                    hoYoLabBean.content.img,
                                    hoYoLabBean.content.linkBean.map {
                                        com.landaren.hoyolab.share.common.bean.LinkBean(
                                            it.linkUrl,
                                            it.linkContent,
                                        )
                                    }.toMutableList()
                                )
                            )
                            hoyolabConfigBean?.source?.apply {
                                action.setSource(this)
                            }
                            hoyolabConfigBean?.gameId?.apply {
                                action.setGameId(this)
                            }
                            hoyolabConfigBean?.eventId?.apply {
                                action.setEventId(this)
                            }
                            hoyolabConfigBean?.categoryID?.apply {
                                action.setClassifyId(this)
                            }
                            // Apart from the template type and filter list, templateId is the only
                            // extra compared with the post branch.
                            hoyolabConfigBean?.templateId?.apply {
                                action.setTemplateId(this)
                            }
                            hoyolabConfigBean?.templateId?.apply {
                                action.setTemplateId(this)
                            }
                            // The filter list is passed unconditionally, unlike the optional
                            // config fields above.
                            action.setFilterTemplateIds(hoYoLabBean.filterTemplates)
                        }
                    }

                    // Reached only when no branch returned early; the shared action is sent with
                    // this platform as its listener.
                    action.share(this@HoyolabPlatform)
                } ?: ShareManager.dispatchShareFailure(
                    -2,
                    "share bean cannot be null"
                )
            }

            ShareConstants.ShareTypeConst.MULTI_IMAGES -> {
                // apply returns the non-null collection, so the elvis runs only when images itself
                // is null.
                data.images?.apply {
                    // tranImageToPath receives one image and returns its path via getFileUrl with
                    // the HoYoLAB package and size limit; tranImageToPathList receives the
                    // collected paths.
                    MultiImagesTask(
                        tranImageToPath = { image ->
                            image.getFileUrl(
                                activity,
                                true,
                                arrayListOf("com.landaren.hoyolab"),
                                ShareConstants.FileLimit.HoYoLabPIC
                            )
                        },
                        tranImageToPathList = { list ->
                            list?.filterNotNull()?.apply {
                                HoYoLabShareAction(activity)
                                    .setShareType(com.landaren.hoyolab.share.common.bean.ShareType.PIC)
                                    .setTitle(data.title)
                                    .setContent(
                                        com.landaren.hoyolab.share.common.bean.ContentBean(
                                            data.content,
                                            this
                                        )
                                    )
                                    .share(this@HoyolabPlatform)
                            } ?: ShareManager.dispatchShareFailure(
                                -2,
                                "image convert to file failure"
                            )
                        }
                    ).execute(this)
                } ?: ShareManager.dispatchShareFailure(
                    -2,
                    "image cannot be null"
                )
            }
        }
    }

    /**
     * The SDK calls back here for the action shared above; each override forwards straight to
     * ShareManager.
     */
    override fun onShareCancel() {
        ShareManager.dispatchShareCancel()
    }

    /**
     * The SDK code is passed through unchanged and embedded in the message, e.g. 5 gives "share
     * error 5", while local failures use -2.
     */
    override fun onShareError(errorCode: Int) {
        ShareManager.dispatchShareFailure(
            errorCode,
            "share error $errorCode"
        )
    }

    /**
     * Start comes from the SDK after share is called, so it is never dispatched for the early
     * local failures above.
     */
    override fun onShareStart() {
        ShareManager.dispatchShareStart()
    }

    override fun onShareSuccess() {
        ShareManager.dispatchShareSuccess()
    }
}
