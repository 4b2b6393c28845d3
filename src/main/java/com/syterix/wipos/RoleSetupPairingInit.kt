/*
 * Creates a new observable Boolean state that starts at false, one per invocation.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object RoleSetupPairingInit : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
