/*
 * Routes a share request to Facebook by share type. Text and any unlisted type are reported as
 * unsupported through ShareManager, and a link becomes ShareLinkContent. One or several images are
 * first turned into file paths by FetchFileTask or MultiImagesTask, then wrapped as
 * SharePhotoContent. Each built content goes to FacebookShareActivity.doShare along with the
 * original share type. Missing images are reported as failure code -2.
 */
package com.landaren.sora.share.facebook

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Build
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.landaren.sora.share.core.FetchFileTask
import com.landaren.sora.share.core.MultiImagesTask
import com.landaren.sora.share.core.Platform
import com.landaren.sora.share.core.ShareConstants
import com.landaren.sora.share.core.ShareData
import com.landaren.sora.share.core.ShareManager
import java.io.File

/**
 * facebook 分享
 */
class FacebookPlatform : Platform {

    override fun identity(): String {
        return ShareConstants.SharePlatformConst.FACEBOOK
    }

    /**
     * Needs no setup, so it is left empty.
     */
    override fun init(context: Context) {
    }


    override fun share(activity: Activity, shareType: String, data: ShareData) {
        when (shareType) {
            ShareConstants.ShareTypeConst.TEXT -> {
                ShareManager.dispatchUnSupport(
                    shareType,
                    "Facebook cannot share plaint text!"
                )
            }
            ShareConstants.ShareTypeConst.IMAGE -> {
                val img = data.img
                if (img != null) {
                    // The callback gets the fetched image path as a string, or null when fetching
                    // failed.
                    FetchFileTask(activity, ArrayList()) {
                        if (it == null) {
                            ShareManager.dispatchShareFailure(
                                -2,
                                "image is null"
                            )
                            return@FetchFileTask
                        }
                        var path = Uri.parse(it)

                        // Below Android N, a non-empty path is copied into the app's external
                        // files directory and shared as a file URI. For example, /x/a.jpg becomes
                        // <externalFilesDir>/a.jpg, replacing any existing a.jpg.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && it.isNotEmpty()) {
                            val oriFile = File(it)
                            val outFile = File(activity.getExternalFilesDir(null), oriFile.name)

                            // Skips the copy when the image already sits at the target path, so
                            // the file is never copied onto itself with overwrite.
                            if (outFile.absolutePath != oriFile.absolutePath) {
                                //copyFile
                                oriFile.copyTo(outFile, true)
                            }
                            path = Uri.fromFile(outFile)
                        }
                        val content = SharePhotoContent.Builder()
                            .addPhoto(SharePhoto.Builder().setImageUrl(path).build())
                            .build()
                        // On N and above, the URI parsed straight from the fetched path is used
                        // unchanged.
                        FacebookShareActivity.doShare(activity, content, shareType)
                    }.execute(img)
                } else {
                    ShareManager.dispatchShareFailure(
                        -2,
                        "图片加载失败"
                    )
                }

            }
            // The link becomes the content URL and the title is attached as the quote; nothing is
            // fetched first.
            ShareConstants.ShareTypeConst.WEB_PAGE -> {
                val content = ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(data.link))
                    .setQuote(data.title)
                    .build()
                FacebookShareActivity.doShare(activity, content, shareType)
            }
            ShareConstants.ShareTypeConst.MULTI_IMAGES -> {
                val images = data.images
                if (images != null) {
                    // The first lambda maps each loaded image to a Uri, and the second receives
                    // the collected Uris, or null when loading failed.
                    MultiImagesTask(
                        {
                            // 失败的情况下这里为空
                            val url = it.getFileUrl(
                                activity,
                                true,
                                arrayListOf("com.facebook.katana")
                            )

                            // A null URL is parsed from an empty string and also skips the copy
                            // below, so the photo's URI comes from that empty string.
                            var path = Uri.parse(url ?: "")

                            // Same pre-N copy rule as the single-image branch, applied per image.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && !url.isNullOrEmpty()) {
                                val oriFile = File(url)
                                val outFile = File(activity.getExternalFilesDir(null), oriFile.name)

                                if (outFile.absolutePath != oriFile.absolutePath) {
                                    //copyFile
                                    oriFile.copyTo(outFile, true)
                                }
                                path = Uri.fromFile(outFile)
                            }
                            path
                        },
                        {
                            // Every Uri returned by the first lambda is added as a photo in list
                            // order, all into one SharePhotoContent.
                            if (it != null) {
                                val shareImgBuilder = SharePhotoContent.Builder()
                                for (url in it) {
                                    shareImgBuilder.addPhoto(
                                        SharePhoto.Builder().setImageUrl(url).build()
                                    )
                                }
                                FacebookShareActivity.doShare(
                                    activity,
                                    shareImgBuilder.build(),
                                    shareType
                                )
                            } else {
                                ShareManager.dispatchShareFailure(
                                    -2,
                                    "图片加载失败"
                                )
                            }
                        }
                    ).execute(images)
                } else {
                    ShareManager.dispatchShareFailure(
                        -2,
                        "图片加载失败"
                    )
                }
            }
            else -> {
                // Covers every share type not matched above, reporting it as unsupported rather
                // than failing.
                ShareManager.dispatchUnSupport(
                    shareType,
                    "Facebook do not support this type to share!"
                )
            }
        }
    }
}
