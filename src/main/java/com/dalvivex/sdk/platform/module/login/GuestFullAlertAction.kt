package com.dalvivex.sdk.platform.module.login

import com.dalvivex.sdk.platform.coordinator.AlertComboUIEvent

/** The "guests are full" alert's OK: the player stays on the login screen to choose another login. */
class GuestFullAlertAction : AlertComboUIEvent.AlertAction {
    override fun onConfirm() {
    }
}
