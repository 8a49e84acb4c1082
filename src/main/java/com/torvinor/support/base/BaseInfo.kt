package com.torvinor.support.base

import com.landaren.combo.language.MultiLangManager

/**
 * The support library's texts, in the game's language (MultiLangManager: asset combo_lang).
 */
class BaseInfo private constructor() {
    fun getString(key: String): String = MultiLangManager.getString(key)

    companion object {
        private val instance = BaseInfo()

        fun getInstance(): BaseInfo = instance
    }
}
