package com.landaren.combo.plugin.ui

/** The presenter behind one of the SDK's replaceable screens. */
interface IUILifecycle
