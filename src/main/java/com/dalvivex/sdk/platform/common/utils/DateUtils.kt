/*
 * Formats epoch milliseconds as text and parses text back to milliseconds, using SimpleDateFormat
 * instances cached in a concurrent map keyed by pattern and locale, with one instance per thread.
 * Language codes become Locales through getLocale. The zoned format path uses either a custom
 * pattern for a few languages or the locale's medium date-time pattern. Each public method sets
 * the time zone on the cached formatter right before using it, and any failure is logged and
 * turned into an empty string or 0L.
 */
package com.dalvivex.sdk.platform.common.utils

import com.landaRen.support.utils.LogUtils
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap

object DateUtils {
    /**
     * Each value is a ThreadLocal because a SimpleDateFormat keeps mutable state, so threads must
     * not share one; the same pattern and locale pair always maps to the same entry, whichever
     * method created it.
     */
    private val dateFormatHolder = ConcurrentHashMap<Pair<String, Locale>,
            ThreadLocal<SimpleDateFormat>>()

    private val SPANISH = Locale.forLanguageTag("es")
    private val PORTUGUESE = Locale.forLanguageTag("pt")
    private val RUSSIAN = Locale.forLanguageTag("ru")
    private val THAILAND = Locale.forLanguageTag("th")
    private val TURKISH = Locale.forLanguageTag("tr")
    private val INDONESIA = Locale.forLanguageTag("id")
    private val VIETNAM = Locale.forLanguageTag("vi")

    // 这些语言不使用系统默认的日期时间格式，改用自定义格式（按语言代码查找）
    private val CUSTOM_PATTERNS = mapOf<String, String>(
        "es" to "d 'de' MMMM 'de' yyyy 'a las' HH:mm:ss",
        "vi" to "HH:mm:ss dd/MM/yyyy",
        "it" to "'il' d MMMM yyyy HH:mm:ss"
    )

    /**
     * Only exact lowercase strings match, so "EN" or "en-GB" fall back to the JVM default locale,
     * and so does a bare "zh". "de" maps to a locale with a country, while most others map to a
     * language-only locale.
     */
    fun getLocale(language: String): Locale {
        return when (language) {
            "ja", "ja-jp" -> Locale.JAPANESE
            "ko", "ko-kr" -> Locale.KOREAN
            "en", "en-us" -> Locale.ENGLISH
            "es", "es-es" -> SPANISH
            "it", "it-it" -> Locale.ITALIAN
            "ru", "ru-ru" -> RUSSIAN
            "de", "de-de" -> Locale.GERMANY
            "fr", "fr-fr" -> Locale.FRENCH
            "pt", "pt-pt" -> PORTUGUESE
            "id", "id-id" -> INDONESIA
            "th", "th-th" -> THAILAND
            "vi", "vi-vn" -> VIETNAM
            "zh-cn" -> Locale.CHINESE
            "zh-tw" -> Locale.TRADITIONAL_CHINESE
            "tr", "tr-tr" -> TURKISH
            "default" -> Locale.getDefault()
            else -> Locale.getDefault()
        }
    }

    /**
     * Formats in the JVM default time zone and returns "" on any failure.
     */
    fun safeDateFormat(
        pattern: String,
        millSeconds: Long,
        localeLanguage: String = "default"
    ): String {
        return try {
            val locale = getLocale(localeLanguage)

            // The per-thread formatter is shared with the zoned calls, so the default zone is set
            // before each use.
            if (dateFormatHolder[pattern.to(locale)] == null) {
                // initialValue runs lazily on each thread's first get(), and it forces a Gregorian
                // calendar whatever the locale's default calendar is.
                dateFormatHolder[pattern.to(locale)] = object : ThreadLocal<SimpleDateFormat>() {
                    override fun initialValue(): SimpleDateFormat {
                        return SimpleDateFormat(pattern, locale).apply {
                            calendar = GregorianCalendar(locale)
                        }
                    }
                }
            }

            dateFormatHolder[pattern.to(locale)]?.get()?.apply { timeZone = TimeZone.getDefault() }
                ?.format(Date(millSeconds)) ?: ""
        } catch (e: Throwable) {
            LogUtils.d("dateFormat:format error", e)
            ""
        }
    }

    /**
     * Serves only the CUSTOM_PATTERNS languages, and the whole result is lowercased, including any
     * capitalised month or literal text.
     */
    private fun safeDateFormatWithPattern(
        millSeconds: Long,
        formatTimeZone: TimeZone,
        locale: Locale,
        pattern: String
    ): String {
        return try {
            if (dateFormatHolder[pattern.to(locale)] == null) {
                dateFormatHolder[pattern.to(locale)] = object : ThreadLocal<SimpleDateFormat>() {
                    override fun initialValue(): SimpleDateFormat {
                        return SimpleDateFormat(pattern, locale).apply {
                            calendar = GregorianCalendar(locale)
                        }
                    }
                }
            }
            // Both get() calls return the same per-thread instance, so the zone set here is the
            // one used by format on the next line.
            dateFormatHolder[pattern.to(locale)]?.get()?.timeZone = formatTimeZone
            dateFormatHolder[pattern.to(locale)]?.get()?.format(Date(millSeconds))?.lowercase() ?: ""
        } catch (e: Throwable) {
            LogUtils.d("dateFormat:format error", e)
            ""
        }
    }

    fun safeDateFormatLocale(
        millSeconds: Long,
        formatTimeZone: TimeZone,
        localeLanguage: String = "default"
    ): String {
        val locale = getLocale(localeLanguage)

        // The lookup goes by the locale's language, so "es-es" resolves to SPANISH with language
        // "es" and takes the custom pattern. A default locale whose language is "es", "vi" or "it"
        // also takes it.
        CUSTOM_PATTERNS[locale.language.lowercase()]?.let {
            return safeDateFormatWithPattern(millSeconds, formatTimeZone, locale, it)
        }

        return try {
            // If the locale's instance is not a SimpleDateFormat, the cast throws and the catch
            // returns "". The derived pattern then shares the cache key space with caller-supplied
            // patterns.
            val pattern =
                (DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale) as SimpleDateFormat).toPattern()

            if (dateFormatHolder[pattern.to(locale)] == null) {
                dateFormatHolder[pattern.to(locale)] = object : ThreadLocal<SimpleDateFormat>() {
                    override fun initialValue(): SimpleDateFormat {
                        return SimpleDateFormat(pattern, locale).apply {
                            calendar = GregorianCalendar(locale)
                        }
                    }
                }
            }
            dateFormatHolder[pattern.to(locale)]?.get()?.timeZone = formatTimeZone
            dateFormatHolder[pattern.to(locale)]?.get()?.format(Date(millSeconds)) ?: ""
        } catch (e: Throwable) {
            LogUtils.d("dateFormat:format error", e)
            ""
        }
    }

    fun safeParse(
        pattern: String,
        date: String,
        formatTimeZone: TimeZone,
        localeLanguage: String = "default"
    ): Long {
        return try {
            val locale = getLocale(localeLanguage)

            if (dateFormatHolder[pattern.to(locale)] == null) {
                dateFormatHolder[pattern.to(locale)] = object : ThreadLocal<SimpleDateFormat>() {
                    override fun initialValue(): SimpleDateFormat {
                        return SimpleDateFormat(pattern, locale).apply {
                            calendar = GregorianCalendar(locale)
                        }
                    }
                }
            }

            dateFormatHolder[pattern.to(locale)]?.get()?.timeZone = formatTimeZone
            // Returns 0L both on failure and for text that parses to the epoch itself, so callers
            // cannot tell those two cases apart.
            dateFormatHolder[pattern.to(locale)]?.get()?.parse(date)?.time ?: 0L
        } catch (e: Throwable) {
            LogUtils.d("dateFormat:parse error", e)
            0L
        }
    }
}
