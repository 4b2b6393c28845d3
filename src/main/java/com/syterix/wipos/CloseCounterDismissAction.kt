/*
 * Clears the close-counter report held in Compose state when it is invoked as a no-argument
 * callback.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState
import com.syterix.wipos.model.CloseCounterReport

internal class CloseCounterDismissAction(
    private val closeReport: MutableState<CloseCounterReport?>,
) : () -> Unit {
    override fun invoke() {
        closeReport.value = null
    }
}
