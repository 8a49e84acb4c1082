/*
 * Shares images to Instagram through an ACTION_SEND intent aimed at its package. A single image is
 * handed to FetchFileTask, whose callback receives a string that is turned into a URI, given a
 * MIME type and sent. Multiple images either fall back to the first one through a recursive
 * single-image share or are reported as unsupported. Every outcome is reported through
 * ShareManager dispatch calls, with -2 as the failure code.
 */
package com.landaren.sora.share.instagram

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.landaren.sora.share.core.FetchFileTask
import com.landaren.sora.share.core.Platform
import com.landaren.sora.share.core.ShareConstants
import com.landaren.sora.share.core.ShareData
import com.landaren.sora.share.core.ShareManager
import com.landaren.sora.share.core.Utils
import java.io.File
import java.net.URLConnection

class InstagramPlatform : Platform {
    /**
     * There is nothing to set up for this platform.
     */
    override fun init(context: Context) {

    }

    override fun share(activity: Activity, shareType: String, data: ShareData) {
        when (shareType) {
            ShareConstants.ShareTypeConst.IMAGE -> {
                val image = data.img
                if (image != null) {
                    FetchFileTask(activity, arrayListOf("com.instagram.android")) { image: String? ->
                        if (image == null) {
                            ShareManager.dispatchShareFailure(-2, "image convert to file failure")
                            return@FetchFileTask
                        }
                        if (image.isEmpty()) {
                            ShareManager.dispatchShareFailure(-2, "图片加载失败")
                            return@FetchFileTask
                        }

                        var uri = Uri.parse(image)
                        // Below Android N the result is treated as a file path and converted by
                        // Utils.getFileUrlIgnoreVersion for the Instagram package; from N on, the
                        // parsed string is used as the URI directly.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            val availablePackages: MutableList<String> =
                                ArrayList()
                            availablePackages.add("com.instagram.android")
                            uri = Utils.getFileUrlIgnoreVersion(activity,
                                File(image), availablePackages)
                        }
                        if (uri == null) {
                            ShareManager.dispatchShareFailure(-2, "image convert to file failure")
                            return@FetchFileTask
                        }

                        var mimeType = URLConnection.getFileNameMap().getContentTypeFor(uri.toString())
                        if (mimeType.isNullOrEmpty()) {
                            mimeType = "image/*"
                        }

                        val share = Intent(Intent.ACTION_SEND)
                        share.type = mimeType
                        share.putExtra(Intent.EXTRA_STREAM, uri)
                        share.setPackage("com.instagram.android")
                        // Checks that an Instagram activity accepts this intent before launching
                        // it; if none does, the app is reported as uninstalled.
                        if (activity.packageManager.resolveActivity(share, 0) != null) {
                            activity.startActivity(Intent.createChooser(share, "Share to"))
                            // Start and success are both dispatched as soon as the chooser opens,
                            // not after the user finishes posting.
                            ShareManager.dispatchShareStart()
                            ShareManager.dispatchShareSuccess()
                        } else {
                            ShareManager.dispatchUninstalled()
                        }
                    }.execute(image)
                } else {
                    ShareManager.dispatchShareFailure(-2, "image cannot be null")
                }
            }
            ShareConstants.ShareTypeConst.MULTI_IMAGES -> {

                if (data.autoDegrade) {
                    // If images is null or empty, this is null, and the recursive IMAGE share then
                    // fails with "image cannot be null". Only the content text and the first image
                    // carry over.
                    val degradeImage = data.images?.firstOrNull()
                    val degradeData = ShareData(text = data.content, img = degradeImage)
                    share(activity, ShareConstants.ShareTypeConst.IMAGE, degradeData)
                } else {
                    ShareManager.dispatchUnSupport(shareType,
                        "Instagram don't support multi-picture!")
                }
            }
            else -> {
                // Every share type other than a single image or multiple images is rejected here.
                ShareManager.dispatchUnSupport(shareType, "Image only!")
            }
        }
    }

    override fun identity(): String {
        return ShareConstants.SharePlatformConst.INSTAGRAM
    }
}
