/*
 * Clears showAdminPasscodeRequiredAlert to dismiss the admin passcode alert, and changes no other
 * state.
 */
package com.syterix.wipos.ui.settings

import androidx.compose.runtime.MutableState

internal class StaffTabAdminAlertDismiss(
    private val showAdminPasscodeRequiredAlert: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showAdminPasscodeRequiredAlert.value = false
    }
}
