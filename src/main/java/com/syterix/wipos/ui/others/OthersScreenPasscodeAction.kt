/*
 * Click handler that shows the subscription passcode prompt, or the no-passcode alert instead when
 * adminPasscode is empty.
 */
package com.syterix.wipos.ui.others

import androidx.compose.runtime.MutableState

internal class OthersScreenPasscodeAction(
    private val adminPasscode: String,
    private val showNoPasscodeAlert: MutableState<Boolean>,
    private val showSubscriptionPasscode: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Only one flag is set per click, and neither is ever reset here.
        if (adminPasscode.isEmpty()) showNoPasscodeAlert.value = true
        else showSubscriptionPasscode.value = true
    }
}
