package com.dalvivex.sdk.platform.coordinator

import android.app.Activity
import com.landaren.combo.plugin.ui.AbstractComboUIEvent
import com.landaren.combo.plugin.ui.IUILifecycle
import com.torvinor.openapi.ComboApplication

/** The loading toast ("Common.LoadingToast"): its text is the element "Common.LoadingToast.Notice". */
open class CommonLoadingToastUIEvent : AbstractComboUIEvent<IUILifecycle>() {
    /** The activity to show on; the one in front when null. */
    var providedActivity: Activity? = null

    /** The activity the SDK's flow runs on. */
    val sdkRelatedActivity: Activity?
        get() = providedActivity ?: ComboApplication.getCurrentActivity()

    fun findElementById(id: String): CoordinatorElement = CoordinatorUtils.getElementById(id)
}
