/*
 * Callable that hides the confirm-main prompt by writing false through setShowConfirmMain.
 */
package com.syterix.wipos.ui.others

import androidx.compose.runtime.MutableState

internal class HubConfirmMainDismiss(
    private val showConfirmMainState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setShowConfirmMain(showConfirmMainState, false)
    }
}
