/*
 * Clears confirmLogout before calling onLogout, so the confirmation closes as the logout proceeds.
 */
package com.syterix.wipos.ui.settings

import androidx.compose.runtime.MutableState

internal class SignOutButtonConfirm(
    private val onLogout: () -> Unit,
    private val confirmLogout: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        confirmLogout.value = false
        onLogout()
    }
}
