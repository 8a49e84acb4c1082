package com.dalvivex.sdk.platform.coordinator

import com.dalvivex.sdk.platform.SdkActivity
import org.json.JSONObject

/**
 * The elements of the SDK's screens by id ("Login.OverseaAccountLogin.GuestLoginButton"): what
 * an element shows (text) and what it does (invocation). The screen that owns an element sets
 * them; an element nobody set does nothing.
 */
object CoordinatorUtils {
    private val elements = HashMap<String, CoordinatorElement>()

    fun getElementById(id: String): CoordinatorElement = elements.getOrPut(id) { CoordinatorElement() }

    /** The activity model of the SDK screen in front. */
    fun getCurrentActivityModel(): Any? = SdkActivity.currentModel()
}

class CoordinatorElement {
    var text: String? = null
    var invocation: Invocation = Invocation { _, _ -> }
}

fun interface Invocation {
    fun invoke(params: JSONObject, callback: Any?)
}
