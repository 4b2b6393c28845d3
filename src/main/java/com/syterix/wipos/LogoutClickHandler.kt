/*
 * Click callback object that clears the caller-held unsynced logout count, then calls the license
 * view model's logout with true.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

internal class LogoutClickHandler(
    private val activity: MainActivity,
    private val unsyncedLogoutCount: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        // Clear the pending count, then sign out.
        unsyncedLogoutCount.value = null
        activity.licenseViewModel.logout(true)
    }

}
