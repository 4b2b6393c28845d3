/*
 * A () -> Unit callback that drops the pending duplicate by setting its shared state to null.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState

internal class PendingDuplicateCancelAction(
    private val pendingDuplicate: MutableState<PendingDuplicate?>,
) : () -> Unit {
    override fun invoke() {
        setPendingDuplicate(pendingDuplicate, null)
    }
}
