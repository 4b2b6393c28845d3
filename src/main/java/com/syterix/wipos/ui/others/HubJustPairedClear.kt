/*
 * Clears the just-paired value by writing null into justPairedState through setJustPaired.
 */
package com.syterix.wipos.ui.others

import androidx.compose.runtime.MutableState

internal class HubJustPairedClear(
    private val justPairedState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        setJustPaired(justPairedState, null)
    }
}
