/*
 * The sign-in screen that the sign-in stand-ins (Google, Facebook, Twitter) share, as the
 * device's account chooser: a button for each account of the device (AccountManager), or
 * DEFAULT_ACCOUNT when it has none. A click answers with token(account) under the extra
 * resultKey; back cancels (no result).
 */
package com.torvinor.signin

import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout

abstract class AccountPickerActivity : Activity() {
    protected abstract val resultKey: String

    protected abstract fun token(account: String): String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        accounts(this).forEach { account ->
            layout.addView(Button(this).apply {
                text = account
                setOnClickListener {
                    setResult(RESULT_OK, Intent().putExtra(resultKey, token(account)))
                    finish()
                }
            })
        }
        setContentView(layout)
    }

    companion object {
        const val DEFAULT_ACCOUNT = "player@example.com"

        /** The device's accounts' names, or DEFAULT_ACCOUNT when it has none. */
        fun accounts(context: Context): List<String> =
            AccountManager.get(context).accounts.map { it.name }.ifEmpty { listOf(DEFAULT_ACCOUNT) }
    }
}
