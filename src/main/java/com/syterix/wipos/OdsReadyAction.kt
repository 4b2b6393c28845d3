/*
 * Asks the POS view model to mark id ready, then sets the shared Compose flag so the UI can react.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

internal class OdsReadyAction(
    private val activity: MainActivity,
    private val id: Long,
    private val odsMarkedReady: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        activity.posViewModel.markOdsReady(id)
        odsMarkedReady.value = true
    }
}
