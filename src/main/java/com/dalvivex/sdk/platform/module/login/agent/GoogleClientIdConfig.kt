/*
 * Picks the Google server client ID for each login by calling resolve, which layers a remote
 * config override, a locally stored fallback flag and built-in string resources.
 * persistDegradation writes the flag that resolve reads on later calls, so switching IDs persists
 * across launches until the flag is cleared. ResolvedConfig tells the caller which ID it got and
 * whether the remote override chose it.
 */
package com.dalvivex.sdk.platform.module.login.agent

import android.content.Context
import android.text.TextUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.config.ConfigCenter
import com.dalvivex.sdk.platform.common.utils.ResUtils

/**
 * Resolves the Google login server client ID.
 *
 * Resolution order:
 *   1. ConfigCenter `google_login_client_id_mode` switch -- when enabled,
 *      its value overrides everything (primary, secondary, or custom).
 *   2. Persisted degradation preference -- written by [persistDegradation].
 *   3. Built-in primary client ID from `@string` resources (default).
 */
object GoogleClientIdConfig {

    private const val PREF_USE_SECONDARY = "google_login_use_secondary_client_id"
    private const val BOX_KEY = "google_login_client_id_mode"
    private const val TAG = "GoogleClientIdConfig"

    private const val MODE_PRIMARY = "primary"
    private const val MODE_SECONDARY = "secondary"

    private data class BoxConfig(
        val mode: String,
        val useCustom: Boolean,
        val customClientId: String?
    )

    /**
     * isForcedByBox is true for every result taken from an enabled box, including fallbacks to the
     * primary ID.
     */
    data class ResolvedConfig(
        val serverId: String?,
        val isSecondary: Boolean,
        val isForcedByBox: Boolean
    )

    /**
     * Both resource IDs are read up front because the box branches may fall back to either one.
     */
    fun resolve(context: Context): ResolvedConfig {
        val primaryId = ResUtils.getString(context, "google_login_server_client_id")
        val secondaryId = ResUtils.getString(context, "secondary_google_login_server_client_id")

        // 1. ConfigCenter box switch (highest priority)
        val box = readBoxConfig()
        if (box != null) {
            LogUtils.d("$TAG box switch active: mode=${box.mode}, useCustom=${box.useCustom}, hasCustomId=${box.customClientId?.isNotEmpty() == true}")

            // useCustom=true 优先使用 custom_client_id
            if (box.useCustom && !box.customClientId.isNullOrEmpty()) {
                // isSecondary here only mirrors the mode label; the returned ID is the custom one
                // whichever mode is set.
                val isSecondary = box.mode == MODE_SECONDARY
                LogUtils.d("$TAG using custom client ID from box (mode=${box.mode})")
                return ResolvedConfig(
                    serverId = box.customClientId,
                    isSecondary = isSecondary,
                    isForcedByBox = true
                )
            }

            if (box.useCustom && box.customClientId.isNullOrEmpty()) {
                LogUtils.w("$TAG use_custom=true but custom_client_id is empty, falling back to built-in ${box.mode} ID")
            }

            // 使用内置的 primary / secondary client ID
            return if (box.mode == MODE_SECONDARY) {
                if (!TextUtils.isEmpty(secondaryId)) {
                    LogUtils.d("$TAG box forced secondary client ID")
                    ResolvedConfig(serverId = secondaryId, isSecondary = true, isForcedByBox = true)
                } else {
                    LogUtils.w("$TAG box forced secondary but secondary ID is empty, falling back to primary")
                    ResolvedConfig(serverId = primaryId, isSecondary = false, isForcedByBox = true)
                }
            } else {
                LogUtils.d("$TAG box forced primary client ID")
                ResolvedConfig(serverId = primaryId, isSecondary = false, isForcedByBox = true)
            }
        }

        // 2. Persisted degradation preference
        if (PreferenceTools.getBoolean(context, PREF_USE_SECONDARY) && !TextUtils.isEmpty(secondaryId)) {
            LogUtils.d("$TAG using secondary client ID (restored from degradation preference)")
            return ResolvedConfig(serverId = secondaryId, isSecondary = true, isForcedByBox = false)
        }

        // 3. Default: primary
        LogUtils.d("$TAG using primary client ID (default)")
        return ResolvedConfig(serverId = primaryId, isSecondary = false, isForcedByBox = false)
    }

    /**
     * Checks only the secondary resource; neither the box nor the stored flag affects the answer.
     */
    fun hasSecondaryId(context: Context): Boolean {
        return !TextUtils.isEmpty(
            ResUtils.getString(context, "secondary_google_login_server_client_id")
        )
    }

    /** Persists the degradation state. */
    fun persistDegradation(context: Context, useSecondary: Boolean) {
        // The flag is read back only by step 2 of resolve; saving false sends later calls to
        // primary unless a box is enabled.
        PreferenceTools.saveBoolean(context, PREF_USE_SECONDARY, useSecondary)
        LogUtils.d("$TAG persisted degradation preference: use_secondary=$useSecondary")
    }

    private fun readBoxConfig(): BoxConfig? {
        return try {
            // A missing key, a non-map value or an enabled field that is not a real Boolean (for
            // example the string "true") all count as no box.
            val raw = ConfigCenter.prodConfig().config[BOX_KEY] ?: return null
            val map = raw as? Map<*, *> ?: return null
            val enabled = map["enabled"] as? Boolean ?: return null
            if (!enabled) return null

            // A missing mode defaults to primary and a missing use_custom to false; a non-string
            // custom_client_id becomes null.
            BoxConfig(
                mode = map["mode"] as? String ?: MODE_PRIMARY,
                useCustom = map["use_custom"] as? Boolean ?: false,
                customClientId = map["custom_client_id"] as? String
            )
        } catch (e: Exception) {
            // Any exception while reading or casting is logged and treated as no box, so resolve
            // falls through to the stored flag and then the default.
            LogUtils.w("$TAG failed to parse box config", e)
            null
        }
    }
}
