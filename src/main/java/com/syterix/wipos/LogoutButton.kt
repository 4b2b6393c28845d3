/*
 * Two composable log-out buttons, each resetting its own piece of caller-owned state before asking
 * the license view model to log out.
 */
package com.syterix.wipos

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun LogoutButton(
    activity: MainActivity,
    unsyncedLogoutCount: MutableState<Int?>,
) {
    // A new handler instance is built on every recomposition; clicking it clears the unsynced
    // count before logging out.
    Button(onClick = LogoutClickHandler(activity = activity, unsyncedLogoutCount = unsyncedLogoutCount)) { Text("Log Out") }
}

@Composable
@JvmName("LogoutButtonCounterOpen")
fun LogoutButton(
    activity: MainActivity,
    counterOpenOnLogout: MutableState<Boolean>,
) {
    Button(
        onClick = {
            // Clear the flag, then log out as a user-initiated logout.
            counterOpenOnLogout.value = false
            activity.licenseViewModel.logout(initiatedByUser = true)
        },
    ) {
    }
}
