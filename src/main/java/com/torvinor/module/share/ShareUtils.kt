/*
 * Reports whether any of the given packages is installed, asking the package manager one by one
 * and stopping at the first found; an empty array gives false.
 */
package com.torvinor.module.share

import android.content.pm.PackageManager
import com.torvinor.openapi.ComboApplication

object ShareUtils {
    /**
     * True when any one of the packages is installed.
     */
    fun isValidClient(packages: Array<String>): Boolean {
        val packageManager = ComboApplication.getContext().packageManager
        return packages.any {
            try {
                packageManager.getPackageInfo(it, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
    }
}
