/*
 * Callable that shows the confirm-main prompt by writing true through setShowConfirmMain.
 */
package com.syterix.wipos.ui.others

import androidx.compose.runtime.MutableState

internal class HubConfirmMainShow(
    private val showConfirmMainState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setShowConfirmMain(showConfirmMainState, true)
    }
}
