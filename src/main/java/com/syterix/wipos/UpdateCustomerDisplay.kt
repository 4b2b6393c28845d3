package com.syterix.wipos

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.model.LicenseState
import com.syterix.wipos.ui.CustomerDisplayBridge

private fun UpdateCustomerDisplay(
    currentScreen: MutableState<AppScreen>,
    settingsForAuth: State<AppSettings>,
    licenseState: State<LicenseState?>,
) {
    // Outside checkout and F&B, show the idle message on the customer display.
    val label = if (currentScreen.value == AppScreen.CHECKOUT || currentScreen.value == AppScreen.FNB) null
        else {
            // A blank configured message, including whitespace only, falls back to "Welcome".
            val msg = settingsForAuth.value.customerDisplayMessage.ifBlank { "Welcome" }
            msg
        }
    // On checkout and F&B no update is sent at all.
    if (label != null) {
        // A missing license state gives an empty business name.
        val businessName = (licenseState.value?.businessName.orEmpty())
        val idleTimeout = settingsForAuth.value.customerDisplayIdleTimeoutSecs
        CustomerDisplayBridge.update(
            CustomerDisplayBridge.CartSnapshot(
                idleMessage = label,
                businessName = businessName,
                idleTimeoutSecs = idleTimeout,
            )
        )
    }
}
