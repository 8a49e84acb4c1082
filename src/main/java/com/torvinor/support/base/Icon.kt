package com.torvinor.support.base

import com.torvinor.openapi.ComboApplication

/**
 * The asset path of one of the SDK's images: a path that is an asset stays as it is; a bare file
 * name is looked for in the image folders under IMAGE_ROOT.
 */
object Icon {
    private const val IMAGE_ROOT = "sdk"
    private val found = HashMap<String, String>()

    @Synchronized
    fun getIcon(name: String): String = found.getOrPut(name) {
        if (exists(name)) name else search(IMAGE_ROOT, name.substringAfterLast('/')) ?: name
    }

    private fun exists(path: String): Boolean = try {
        ComboApplication.getContext().assets.open(path).close()
        true
    } catch (e: java.io.IOException) {
        false
    }

    private fun search(dir: String, fileName: String): String? {
        val entries = ComboApplication.getContext().assets.list(dir) ?: return null
        if (fileName in entries) {
            return "$dir/$fileName"
        }
        return entries.firstNotNullOfOrNull { entry -> if ('.' in entry) null else search("$dir/$entry", fileName) }
    }
}
