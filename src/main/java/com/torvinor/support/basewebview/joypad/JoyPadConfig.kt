package com.torvinor.support.basewebview.joypad

import android.content.Context
import android.hardware.input.InputManager
import android.os.Handler
import android.os.Looper
import android.view.InputDevice
import com.landaren.combo.config.ConfigCenter
import com.torvinor.openapi.ComboApplication
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The gamepad as the SDK's pages see it: whether the product lets pages use it, whether one is
 * connected, and its button layout. Subscribers hear when a gamepad comes or goes.
 */
object JoyPadConfig {
    private val listeners = CopyOnWriteArrayList<() -> Unit>()
    private var watching = false

    fun subscribeWebviewOnConfigChange(listener: () -> Unit) {
        listeners.add(listener)
        if (!watching) {
            watching = true
            val manager = ComboApplication.getContext().getSystemService(Context.INPUT_SERVICE) as InputManager
            manager.registerInputDeviceListener(object : InputManager.InputDeviceListener {
                override fun onInputDeviceAdded(deviceId: Int) = listeners.forEach { it() }
                override fun onInputDeviceRemoved(deviceId: Int) = listeners.forEach { it() }
                override fun onInputDeviceChanged(deviceId: Int) = listeners.forEach { it() }
            }, Handler(Looper.getMainLooper()))
        }
    }

    fun unsubscribeWebviewOnConfigChange(listener: () -> Unit) {
        listeners.remove(listener)
    }

    /** The product's switch for gamepads in pages. */
    fun getJoyPadComboEnable(): Boolean = ConfigCenter.prodConfig().config["enable_joypad_control"]?.toString() == "true"

    /** Whether a gamepad is connected. */
    fun getJoyPadEnable(): Boolean = InputDevice.getDeviceIds().any {
        val sources = InputDevice.getDevice(it)?.sources ?: 0
        sources and InputDevice.SOURCE_GAMEPAD == InputDevice.SOURCE_GAMEPAD
    }

    /** The button layout: 0, the standard one. */
    fun getJoyPadType(): Int = 0

    /** Whether the confirm and back buttons are swapped. */
    fun getJoyPadExchange(): Boolean = false

    /** Which button closes a page: 0, the back button. */
    fun getJoyPadCloseButtonType(): Int = 0

    fun getJoyPadCloseEnable(): Boolean = true
}
