/*
 * Ends role-setup pairing by setting the shared roleSetupPairing state to false.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

internal class EndRoleSetupAction(private val roleSetupPairing: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        roleSetupPairing.value = false
    }
}
