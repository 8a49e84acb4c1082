/*
 * Holds process-wide login tracking values and writes country and language into the shared
 * tracking common parameters. reactivateLoginType starts at -1, reactivateLoginMethod at 0 and
 * ageTicketId at null. Each accessor and method first lets m__m take the call when it redirects
 * that index. getTrackerType maps a login type code and an auto-login flag to another code.
 */
package com.dalvivex.sdk.platform.module.login

import com.landaren.combo.tracer.CommonParamsProvider
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object LoginTrackerHelper {

    // Hotfix hook; when set, calls are redirected to the patch
    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * The getter and setter use separate indices 0 and 1. A redirected setter therefore leaves the
     * backing field untouched, and an unredirected getter keeps returning the old value.
     */
    var reactivateLoginType: Int = -1
        get() {
            val director = m__m
            if (director != null && director.isRedirect(0)) {
                return director.invocationDispatch(0, this, *ArrayHelper.EMPTY) as Int
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect(1)) {
                director.invocationDispatch(1, this, value)
                return
            }
            field = value
        }

    var reactivateLoginMethod: Int = 0
        get() {
            val director = m__m
            if (director != null && director.isRedirect(2)) {
                return director.invocationDispatch(2, this, *ArrayHelper.EMPTY) as Int
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect(3)) {
                director.invocationDispatch(3, this, value)
                return
            }
            field = value
        }

    var ageTicketId: String? = null
        get() {
            val director = m__m
            if (director != null && director.isRedirect(4)) {
                return director.invocationDispatch(4, this, *ArrayHelper.EMPTY) as String?
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect(5)) {
                director.invocationDispatch(5, this, value)
                return
            }
            field = value
        }

    /**
     * 添加country
     */
    fun addCountryCommonParam(country: String?) {
        val director = m__m
        if (director != null && director.isRedirect(7)) {
            director.invocationDispatch(7, this, country)
            return
        }
        // A null country leaves the common params unchanged rather than removing the key; a
        // non-null value overwrites any earlier country.
        country ?: return
        CommonParamsProvider.getTrackCommonParams()["country"] = country
    }

    fun addLanguageCommonParam(language: String?) {
        val director = m__m
        if (director != null && director.isRedirect(8)) {
            director.invocationDispatch(8, this, language)
            return
        }
        // Same rule as for country, stored under the key lang.
        language ?: return
        CommonParamsProvider.getTrackCommonParams()["lang"] = language
    }

    fun getTrackerType(type: Int, autoLogin : Boolean) : Int {
        val director = m__m
        if (director != null && director.isRedirect(6)) {
            return director.invocationDispatch(6, this, type, autoLogin) as Int
        }
        // Types 5, 6, 7 and 4 each have one result for auto-login and another for manual login.
        // Any other type, including the -1 default of reactivateLoginType, gives 1. Example: type
        // 7 returns 26 when autoLogin is false and 27 when it is true.
        return when (type) {
            5 -> {
                if (autoLogin) 10 else 3
            }
            6 -> {
                if (autoLogin) 11 else 4
            }
            7 -> {
                if (autoLogin) 27 else 26
            }
            4 -> {
                if (autoLogin) 13 else 6
            }
            else -> 1
        }
    }

}
