/*
 * Clears confirmLogout to cancel the sign-out confirmation and calls nothing else.
 */
package com.syterix.wipos.ui.settings

import androidx.compose.runtime.MutableState

internal class SignOutButtonDismiss(
    private val confirmLogout: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        confirmLogout.value = false
    }
}
