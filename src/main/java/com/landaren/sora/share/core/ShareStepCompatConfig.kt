package com.landaren.sora.share.core

import android.os.Build
import org.json.JSONArray
import org.json.JSONObject

/**
 * 分享流程步骤级兼容配置。
 *
 * [rawConfig] 为 JSON，按「步骤名 -> { enable, block_list }」描述哪些步骤需要跳过。
 *
 * 字段语义：
 * - `enable`  : 步骤是否启用；为 `false` 时对所有机型跳过该步骤，缺省为 `true`。
 * - `block_list`: 机型黑名单；设备型号命中名单中的项则跳过该步骤。
 *                支持精确匹配（`samsung`）与尾部 `*` 通配（`samsung*`），均忽略大小写。
 */
open class ShareStepCompatConfig(private val tag: String) {

    /**
     * 配置原文。为 null 或空白视为未配置。
     */
    @Volatile
    var rawConfig: String? = null

    /** 已解析内容的缓存键，原文未变化时复用，避免重复解析。*/
    private var cachedRaw: String? = null

    /** [cachedRaw] 对应的解析结果。 */
    private var cachedSteps: Map<String, StepRule> = emptyMap()

    /**
     * 判断 [step] 步骤是否应被跳过。
     *
     * @param step           步骤名。
     * @param stage          调用阶段，仅用于日志。
     */
    fun shouldSkipStep(
        step: String,
        stage: String,
    ): Boolean {
        // A step with no rule, no config or unparsable config is never skipped.
        val rule = ruleOf(step) ?: return false

        // enable=false wins over the block list, skipping the step on every model.
        if (!rule.enable) {
            ShareLog.i(tag, "[$stage] $step disabled by config, skip for all devices")
            return true
        }
        val model = Build.MODEL
        val hit = rule.blockList.any { matches(it, model) }
        if (hit) ShareLog.i(tag, "[$stage] model hit $step block_list, model=$model")
        return hit
    }

    /** 取步骤名对应的规则；无配置或解析失败返回 null。 */
    private fun ruleOf(step: String): StepRule? {
        val raw = rawConfig
        if (raw.isNullOrBlank()) return null
        // Checking and replacing the cache under one lock keeps cachedRaw and cachedSteps in step
        // across threads; rawConfig is read once before it so one call sees a single value.
        synchronized(this) {
            if (raw != cachedRaw) {
                cachedRaw = raw
                cachedSteps = parse(raw)
            }
            return cachedSteps[step]
        }
    }

    private fun parse(raw: String): Map<String, StepRule> {
        val result = mutableMapOf<String, StepRule>()
        try {
            val root = JSONObject(raw)
            for (key in root.keys()) {
                // Keys whose value is not a JSON object are ignored instead of failing the whole
                // parse.
                val stepJson = root.optJSONObject(key) ?: continue
                val enable = stepJson.optBoolean(KEY_ENABLE, true)
                val block = mutableListOf<String>()
                stepJson.optJSONArray(KEY_BLOCK_LIST)?.let { arr ->
                    for (i in 0 until arr.length()) {
                        // Blank entries are dropped, so a "" pattern can never match every model.
                        arr.optString(i).takeIf { it.isNotBlank() }?.let(block::add)
                    }
                }
                // 启用且无黑名单的规则不会跳过任何步骤，不予保存
                if (enable && block.isEmpty()) continue
                result[key] = StepRule(enable, block)
            }
            ShareLog.i(
                tag,
                "compat config parsed, " +
                        "effective steps=${result.entries.joinToString { "${it.key}[${it.value}]" }.ifEmpty { "none" }}"
            )
        } catch (e: Exception) {
            // Any malformed JSON discards the whole config, not just the bad step. The raw text
            // stays cached, so the same text is not parsed again.
            ShareLog.w(tag, "compat config parse failed, treat as not configured", e)
            return emptyMap()
        }

        return result
    }

    /** 匹配：精确相等（忽略大小写），或尾部 `*` 为前缀匹配（忽略大小写）。 */
    private fun matches(pattern: String, value: String?): Boolean {
        if (value == null) return false
        // Only a trailing * acts as a wildcard; "sam*" matches "SAMSUNG SM-G9" while "*" alone
        // matches every model, because it becomes an empty prefix.
        return if (pattern.endsWith(WILDCARD)) {
            value.startsWith(pattern.dropLast(1), ignoreCase = true)
        } else {
            value.equals(pattern, ignoreCase = true)
        }
    }

    private class StepRule(val enable: Boolean, val blockList: List<String>) {
        override fun toString(): String = "enable=$enable, models=${blockList.size}"
    }

    private companion object {
        const val KEY_ENABLE = "enable"
        const val KEY_BLOCK_LIST = "block_list"
        const val WILDCARD = "*"
    }
}
