package com.torvinor.support.base

import android.content.Context
import java.io.File

private const val FONT_ASSETS = "sdk/font"

/**
 * The folder of the SDK's fonts on the device (one file per language, "<language>.ttf"), filled
 * from the app's assets under FONT_ASSETS the first time it is asked for.
 */
fun getFontParentPath(context: Context): String {
    val dir = File(context.filesDir, FONT_ASSETS)
    if (!dir.isDirectory && dir.mkdirs()) {
        context.assets.list(FONT_ASSETS)?.forEach { name ->
            context.assets.open("$FONT_ASSETS/$name").use { input ->
                File(dir, name).outputStream().use { input.copyTo(it) }
            }
        }
    }
    return dir.path + File.separator
}
