package com.landaren.combo.plugin.ui

/** A screen that the game draws itself: the SDK only asks it to show and close. */
open class BridgeProxyUIEvent : AbstractComboUIEvent<IUILifecycle>()
