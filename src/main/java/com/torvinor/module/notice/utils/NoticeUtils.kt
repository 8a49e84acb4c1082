package com.torvinor.module.notice.utils

import android.content.Context
import android.net.Uri
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.ToastUtils
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.language.MultiLangManager
import com.landaren.platform.utilities.LogRetentionHelper
import com.torvinor.module.platform.data.SDKData
import com.torvinor.openapi.ComboApplication
import java.util.Locale

/** The notice page's URL and the player's facts that go with it. */
object NoticeUtils {
    private const val ANNOUNCE_URL = "notice_announce_url"

    /** The notice URL saved by initUrl, or null. */
    fun getAnnounceUrl(context: Context?): String? =
        context?.let { PreferenceTools.getString(it, ANNOUNCE_URL) }

    fun saveAnnounceUrl(context: Context, url: String?) {
        PreferenceTools.saveString(context, ANNOUNCE_URL, url)
    }

    fun getUriQuery(url: String?, key: String): String? =
        if (url.isNullOrEmpty()) null else Uri.parse(url).getQueryParameter(key)

    /** url with each of params set: a query already there takes the new value, the others are added; null values are left out. */
    fun replaceOrAddQuery(url: String?, params: Map<String, String?>): String {
        val uri = Uri.parse(url ?: "")
        val builder = uri.buildUpon().clearQuery()
        for (name in uri.queryParameterNames) {
            if (!params.containsKey(name)) {
                uri.getQueryParameters(name).forEach { builder.appendQueryParameter(name, it) }
            }
        }
        params.toSortedMap().forEach { (name, value) -> value?.let { builder.appendQueryParameter(name, it) } }
        return builder.build().toString()
    }

    /** url with the queries that every SDK page carries: platform, channel, package, SDK version and the log-retention choice. */
    fun appendCommonQuery(url: String): String = replaceOrAddQuery(url, mapOf(
        "platform" to "android",
        "channel_id" to SDKInfo.getChannelId().toString(),
        "bundle_id" to getPackageName(),
        "sdk_version" to SDKInfo.comboVersion,
        "lrsag" to LogRetentionHelper.lrsag.code.toString()
    ))

    /** The game server (region) the player chose, or "" before one is set. */
    fun getRegion(): String? = SDKData.getInstance().gameData.serverId

    fun getUid(): String? = ComboInternal.accountChannelInternal().roleId

    fun getLevel(): String? = SDKData.getInstance().gameData.roleLevel

    /** The country the account is taken to be in, for the age check: the device's. */
    fun getAccountCountry(): String? = Locale.getDefault().country

    fun getPackageName(): String = ComboApplication.getContext().packageName

    /** Shows the text of key (a language-table key) as a toast. */
    fun showToast(key: String) {
        ToastUtils.show(MultiLangManager.getString(key))
    }
}
