/*
 * Builds the login options for a RecyclerView and sends taps on them to the matching action. The
 * init block fills the list once from SdkConfig's init config. Email always comes first, then
 * guest if enabled, then one row for each known code in supportOtherLogin(). Each tap switches on
 * the row's option number: 2 opens a replaceable UI, 3 calls onGuestLogin, and 4 to 7 pass that
 * number to onThirdPartyLogin.
 */
package com.dalvivex.sdk.platform.common.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.dalvivex.sdk.platform.common.view.SocialOptionView
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.Icon
import com.dalvivex.sdk.platform.entity.SocialOptionEntity

internal class SocialLoginAdapter(
    private val context: Context,
    private val onGuestLogin: () -> Unit = {},
    private val onThirdPartyLogin: (Int) -> Unit = {}
) : RecyclerView.Adapter<SocialLoginAdapter.ViewHolder>() {


    // Only init adds to this list, so item count and positions stay fixed and no notify calls are
    // needed.
    private val socialList = mutableListOf<SocialOptionEntity>()

    init {
        // 默认注册
        socialList.add(
            SocialOptionEntity(
                2,
                Icon.getIconPath(Icon.SKIN_LOGIN_METHOD_EMAIL),
                "Continue with Email/Username"
            )
        )

        // 是否支持游客登录
        if (SdkConfig.getInstance().initConfig.supportGuestLogin() == true) {
            // Only an exact true result adds the guest row, which then sits at index 1.
            socialList.add(
                SocialOptionEntity(
                    3,
                    Icon.getIconPath(Icon.SKIN_LOGIN_METHOD_GUEST),
                    "Continue as Guest"
                )
            )
        }

        // 注册其他登录方式
        SdkConfig.getInstance().initConfig.supportOtherLogin().forEach {
            // Unknown codes are skipped and repeated codes add repeated rows; for example
            // ["gl","fb"] gives Email, optional Guest, Google, then Facebook.
            when (it) {
                "tw" -> {
                    socialList.add(
                        SocialOptionEntity(
                            6,
                            Icon.getIconPath(Icon.SKIN_LOGIN_METHOD_TWITTER),
                            "Continue with Twitter"
                        )
                    )
                }

                "fb" -> {
                    socialList.add(
                        SocialOptionEntity(
                            5,
                            Icon.getIconPath(Icon.SKIN_LOGIN_METHOD_FACEBOOK),
                            "Continue with Facebook"
                        )
                    )
                }

                "gl" -> {
                    socialList.add(
                        SocialOptionEntity(
                            4,
                            Icon.getIconPath(Icon.SKIN_LOGIN_METHOD_GOOGLE),
                            "Continue with Google"
                        )
                    )
                }

                "dc" -> {
                    socialList.add(
                        SocialOptionEntity(
                            7,
                            Icon.getIconPath(Icon.SKIN_LOGIN_METHOD_DISCORD),
                            "Continue with Discord"
                        )
                    )
                }
            }
        }
    }

    // viewType is ignored because every row uses the same SocialOptionView.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = SocialOptionView(context)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The last argument is the click handler, and it looks up the row by the position captured
        // at bind time.
        holder.view.setContent(socialList[position].icon, socialList[position].desc) {
            when (socialList[position].option) {
                2 -> {
                    ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountLogin").showUI()
                }

                3 -> {
                    onGuestLogin.invoke()
                }

                // The Google, Facebook, Twitter and Discord rows from init pass on their own
                // number, 4, 5, 6 or 7.
                4 -> {
                    onThirdPartyLogin.invoke(4)
                }

                5 -> {
                    onThirdPartyLogin.invoke(5)
                }

                6 -> {
                    onThirdPartyLogin.invoke(6)
                }

                7 -> {
                    onThirdPartyLogin.invoke(7)
                }

                else -> {
                    // do nothing
                }
            }
        }
    }

    // This is at least 1, because the email row is always added.
    override fun getItemCount(): Int {
        return socialList.size
    }

    // The holder keeps the view typed as SocialOptionView, so onBindViewHolder can call setContent
    // without a cast.
    class ViewHolder(val view: SocialOptionView) : RecyclerView.ViewHolder(view)
}
