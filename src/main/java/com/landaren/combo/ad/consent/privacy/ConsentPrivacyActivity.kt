/*
 * Builds a fullscreen consent dialog with a title, a description containing a privacy-policy link,
 * and three actions: accept all, accept necessary, and manage preferences. `onCreateSafe` applies
 * the theme and layout, then looks up the UI event registered as "ConsentBanner.Privacy" and its
 * presenter. After that, `initViews` sizes and styles the views, stacking them from the bottom of
 * the container upward. Each click is forwarded to the presenter together with the same UI event.
 * Every method body and click handler first checks the companion's `m__m` director and, when it
 * redirects that index (0 to 4), hands the call to it and skips the local code.
 */
package com.landaren.combo.ad.consent.privacy

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.torvinor.support.base.BaseUIEventActivity
import com.torvinor.support.base.Icon
import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.torvinor.support.base.utils.StretchableDrawableUtils
import com.torvinor.support.base.view.WordWrapTextView
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.StringUtils
import com.landaren.analytics.access.R
import com.landaren.combo.ad.consent.nativeui.UIHelper
import com.landaren.combo.language.MultiLangManager
import com.landaren.combo.plugin.ui.AbstractComboUIEvent
import com.landaren.combo.plugin.ui.IUILifecycle
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * Pure view layer: all consent decisions are delegated to `presenter`, and this class only wires
 * views to its callbacks.
 */
class ConsentPrivacyActivity : BaseUIEventActivity() {

    /**
     * Looked up once in `onCreateSafe` and passed back unchanged to the presenter's button
     * callbacks; stays null if the lookup returns null.
     */
    var interfaceEvent: AbstractComboUIEvent<out IUILifecycle>? = null

    /**
     * Set with a safe cast, so it is null when the event's presenter has another type; every click
     * then does nothing because of the `?.` calls.
     */
    var presenter: ConsentPrivacyPresenter? = null

    override fun onCreateSafe(savedInstanceState: Bundle?) {
        // When redirected, the director receives this activity and the bundle, and none of the
        // code below runs, including the `super` call.
        if (m__m != null && m__m!!.isRedirect(0)) {
            m__m!!.invocationDispatch(
                0,
                this,
                savedInstanceState
            )
            return
        }

        // The theme is set before `super` and `setContentView` so that it is in effect when the
        // layout is inflated.
        setTheme(android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
        super.onCreateSafe(savedInstanceState)
        setContentView(R.layout.activity_consent_privacy)

        // `initViews` must run after these two assignments; the click lambdas read `presenter` and
        // `interfaceEvent` when tapped, not when created.
        interfaceEvent = ReplaceableUIManager.getInterfaceEvent("ConsentBanner.Privacy")
        presenter = interfaceEvent?.lifecyclePresenter as? ConsentPrivacyPresenter
        initViews()
    }

    private fun initViews() {
        if (m__m != null && m__m!!.isRedirect(1)) {
            // Index 1 takes no arguments, hence the empty array.
            m__m!!.invocationDispatch(1, this, *ArrayHelper.EMPTY)
            return
        }

        val ctx: Context = this

        val container = findViewById<RelativeLayout>(R.id.container)
        container.apply {
            // Assumes the container's parent is a FrameLayout; any other parent type makes this
            // cast throw.
            val params = layoutParams as FrameLayout.LayoutParams
            params.width = UIHelper.getConsentDesignPx(ctx, 464)
            params.height = UIHelper.getConsentDesignPx(ctx, 326)
            layoutParams = params
            val padding = UIHelper.getConsentDesignPx(ctx, 24)
            // Bottom padding is 10 design units, against 24 on the other sides, because the manage
            // link below carries its own 14-unit padding.
            setPadding(padding, padding, padding, UIHelper.getConsentDesignPx(ctx, 10))
            setBackgroundDrawable(
                DrawableUtils.createNinePatch(ctx, Icon.getIcon("sdk/img/m_alert_bg_primary_default.png"))
            )
        }

        val title = findViewById<TextView>(R.id.tvTitle)
        title.apply {
            text = MultiLangManager.getString("consent_privacy_title")
            setTextSize(TypedValue.COMPLEX_UNIT_PX, UIHelper.getDesignTextSizePx(ctx, Text.SIZE_24))
            setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
        }

        // Created in code with a generated id so the description can be anchored above it by id.
        val btn = Button(ctx)
        val btnId = View.generateViewId()
        val btnHeight = UIHelper.getConsentDesignPx(ctx, 40)
        btn.apply {
            stateListAnimator = null

            val lp = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                btnHeight
            ).also {
                // The vertical stack is built bottom-up: manage is aligned to the parent bottom,
                // accept-necessary sits above manage, this button sits above accept-necessary, and
                // the description sits above this button.
                it.addRule(
                    RelativeLayout.ABOVE,
                    R.id.btnAcceptNecessary
                )
                it.topMargin = UIHelper.getConsentDesignPx(ctx, 16)
            }
            layoutParams = lp
            id = btnId

            setTextColor(UIConfigCenter.Colors.BTN_TEXT_PRIMARY)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, UIHelper.getDesignTextSizePx(ctx, Text.SIZE_16))
            gravity = Gravity.CENTER
            setPadding(0, 0, 0, 0)
            text = MultiLangManager.getString("consent_privacy_accept_all")

            // The selector pairs the default and pressed nine-patches; both are built at the
            // button height, so the artwork matches the 40-unit button.
            background = DrawableUtils.newSelector(
                StretchableDrawableUtils.createNinePatch(
                    context,
                    "sdk/img/m_btn_primary_default.png",
                    btnHeight
                ),
                StretchableDrawableUtils.createNinePatch(
                    context,
                    "sdk/img/m_btn_primary_pressed.png",
                    btnHeight
                )
            )

            setOnClickListener { view ->
                if (m__m != null && m__m!!.isRedirect(2)) {
                    // Index 2 passes null first, then the activity and the tapped view, the same
                    // shape used by handlers 3 and 4.
                    m__m!!.invocationDispatch(2, null, this@ConsentPrivacyActivity, view)
                    return@setOnClickListener
                }
                presenter?.onAcceptAllClicked(interfaceEvent)
            }
        }
        container.addView(btn)

        val desc = findViewById<TextView>(R.id.tvDesc)
        desc.apply {
            val params =
                (layoutParams as RelativeLayout.LayoutParams).apply {
                    topMargin = UIHelper.getConsentDesignPx(ctx, 12)
                    // This rule refers to `btnId`, so it works only because `btn` was given that
                    // id and added to the container above.
                    addRule(RelativeLayout.ABOVE, btnId)
                }
            layoutParams = params
            setTextSize(TypedValue.COMPLEX_UNIT_PX, UIHelper.getDesignTextSizePx(ctx, Text.SIZE_14))
            setTextColor(UIConfigCenter.Colors.SUBTITLE_TEXT)
            setLineSpacing(UIHelper.getConsentDesignPx(ctx, 3).toFloat(), 1f)

            val text = MultiLangManager.getString("consent_privacy_content")
            val keyWord = MultiLangManager.getString("consent_privacy_policy")
            // The localized policy name is inserted into the content string; `hyperlink` then
            // marks that name inside the formatted text as the clickable part and routes taps to
            // `onPrivacyLinkClicked`.
            val formatText = StringUtils.safeFormat(text, keyWord)
            val sb = SpannableStringBuilder(formatText)
            UIHelper.hyperlink(context, Text.SIZE_14, formatText, keyWord, sb) {
                presenter?.onPrivacyLinkClicked()
            }
            this.text = sb
            // Without `LinkMovementMethod`, the clickable span in the text would not receive taps;
            // the transparent highlight hides the tap highlight.
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = ContextCompat.getColor(context, android.R.color.transparent)
        }

        // Created in code so its generated id can anchor accept-necessary; as the only view
        // aligned to the parent bottom, it is the base of the stack.
        val manage = WordWrapTextView(ctx)
        val manageId = View.generateViewId()
        manage.apply {
            val padding = UIHelper.getConsentDesignPx(ctx, 14)
            setPadding(padding, padding, padding, padding)
            val lp =
                RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            // The 2-unit top margin is added to the 14-unit padding to separate the link from the
            // button above it.
            lp.topMargin = UIHelper.getConsentDesignPx(ctx, 2)
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            layoutParams = lp
            id = manageId
            gravity = Gravity.CENTER
            text = MultiLangManager.getString("consent_privacy_manage_preferences")
            setTextSize(TypedValue.COMPLEX_UNIT_PX, UIHelper.getDesignTextSizePx(ctx, Text.SIZE_16))
            setTextColor(UIConfigCenter.Colors.TEXT_INTERACT)
            setOnClickListener { view ->
                if (m__m != null && m__m!!.isRedirect(3)) {
                    m__m!!.invocationDispatch(3, null, this@ConsentPrivacyActivity, view)
                    return@setOnClickListener
                }
                presenter?.onManagePreferencesClicked(interfaceEvent)
            }
        }
        container.addView(manage)

        // Unlike the other buttons, this one comes from the layout; its height, margin and
        // position rule are overridden here, and the rule needs `manageId`, which was assigned
        // just above.
        val acceptNecessary = findViewById<Button>(R.id.btnAcceptNecessary)
        val btnNHeight = UIHelper.getConsentDesignPx(ctx, 40)
        acceptNecessary.apply {
            val lp = (layoutParams as RelativeLayout.LayoutParams).apply {
                topMargin =
                    UIHelper.getConsentDesignPx(ctx, 12)
                height = btnNHeight
                addRule(RelativeLayout.ABOVE, manageId)
            }
            layoutParams = lp
            stateListAnimator = null
            text = MultiLangManager.getString("consent_privacy_accept_necessary")
            gravity = Gravity.CENTER
            setPadding(0, 0, 0, 0)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, UIHelper.getDesignTextSizePx(ctx, Text.SIZE_16))
            setTextColor(UIConfigCenter.Colors.BTN_TEXT_SECONDARY)

            background = DrawableUtils.newSelector(
                StretchableDrawableUtils.createNinePatch(
                    context,
                    "sdk/img/m_btn_secondary_default.png",
                    btnNHeight
                ),
                StretchableDrawableUtils.createNinePatch(
                    context,
                    "sdk/img/m_btn_secondary_pressed.png",
                    btnNHeight
                )
            )

            setOnClickListener { view ->
                if (m__m != null && m__m!!.isRedirect(4)) {
                    m__m!!.invocationDispatch(4, null, this@ConsentPrivacyActivity, view)
                    return@setOnClickListener
                }
                presenter?.onAcceptNecessaryClicked(interfaceEvent)
            }
        }
        // Called last, so `btn` and `manage` are already children of the container when the font
        // is applied.
        UIHelper.setFont(ctx, container)
    }

    companion object {
        // Hotfix redirector; when set, calls are dispatched to the patch instead.
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
