/*
 * Builds one login button as a horizontal LinearLayout. It inflates the button layout and fills in
 * its icon and word from a LoginViewType. The word's size comes from the type's
 * TemplateLoginViewInfo. Each LoginViewType subclass fixes typeCode, icon and word; only the size
 * is chosen by whoever creates the button.
 */
package com.dalvivex.sdk.platform.module.login.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.landaren.sdk.platformmdkos.R

/** One login button: the platform's icon and its word, small or big. */
class MultipleLoginLayout(context: Context, type: LoginViewType) : LinearLayout(context) {

    /**
     * textSize is in sp, since the TextView's float setter uses sp: Small gives 12sp, Big 16sp.
     */
    sealed class TemplateLoginViewInfo(val textSize: Float) {
        object Small : TemplateLoginViewInfo(12f)
        object Big : TemplateLoginViewInfo(16f)
    }

    /** A platform's button: typeCode is the login type it starts (3 guest, 4 Google, …). */
    sealed class LoginViewType(val typeCode: Int, val icon: Int, val word: String, val info: TemplateLoginViewInfo)

    /**
     * Guest is code 3, the same type that LoginManager treats as a guest account. The guest,
     * companion-app and More labels are localized through OSTools, while third-party brands keep
     * their literal names.
     */
    class Tourist(info: TemplateLoginViewInfo) : LoginViewType(3, R.drawable.oversea_login_guest, OSTools.getString("login_guest"), info)
    class Google(info: TemplateLoginViewInfo) : LoginViewType(4, R.drawable.oversea_login_google, "Google", info)
    class Facebook(info: TemplateLoginViewInfo) : LoginViewType(5, R.drawable.oversea_login_facebook, "Facebook", info)
    class Twitter(info: TemplateLoginViewInfo) : LoginViewType(6, R.drawable.oversea_login_twitter, "Twitter", info)
    class Discord(info: TemplateLoginViewInfo) : LoginViewType(7, R.drawable.oversea_login_discord, "Discord", info)
    /**
     * The companion-app button uses code 20, not the next number in sequence after Discord's 7.
     */
    class HoYoLab(info: TemplateLoginViewInfo) : LoginViewType(20, R.drawable.oversea_login_app, OSTools.getString("login_companion_app"), info)
    class More(info: TemplateLoginViewInfo) : LoginViewType(0, R.drawable.oversea_login_more, OSTools.getString("login_more"), info)

    init {
        gravity = Gravity.CENTER_VERTICAL
        /**
         * Makes the whole row, not only its children, take the tap.
         */
        isClickable = true
        setBackgroundResource(R.drawable.oversea_login_button_bg)
        /**
         * Inflating with this as the root attaches the icon and word views here, so the lookups
         * below find them.
         */
        View.inflate(context, R.layout.oversea_login_button, this)
        /**
         * requireViewById throws if the inflated layout lacks the id, instead of returning null.
         */
        requireViewById<ImageView>(R.id.oversea_login_icon).setImageResource(type.icon)
        requireViewById<TextView>(R.id.oversea_login_word).apply {
            text = type.word
            textSize = type.info.textSize
        }
    }
}
