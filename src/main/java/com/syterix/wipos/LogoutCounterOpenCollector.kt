package com.syterix.wipos

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState

/**
 * Collects [LicenseViewModel.logoutCounterOpenEvent] for the lifetime of the
 * composition and sets [counterOpenOnLogout] to true on each event.
 */
@Composable
fun LogoutCounterOpenCollector(
    activity: MainActivity,
    counterOpenOnLogout: MutableState<Boolean>,
) {
    // The Unit key starts the collector once per composition. Recomposition does not restart it.
    LaunchedEffect(Unit) {
        activity.licenseViewModel.logoutCounterOpenEvent.collect {
            // Only ever sets true. Clearing is done by the reset actions and the logout button.
            counterOpenOnLogout.value = true
        }
    }
}
