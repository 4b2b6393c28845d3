/*
 * Wraps a delete request for one package option as a no-argument callback that stores that option
 * in shared Compose state when invoked.
 */
package com.syterix.wipos.ui.packages

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.relations.PackageOptionWithItems

/** Sets [owi] as the pending delete target. */
internal class PackageOptionsDeleteAction(
    private val owi: PackageOptionWithItems,
    private val deleteTarget: MutableState<PackageOptionWithItems?>,
) : () -> Unit {
    override fun invoke() {
        deleteTarget.value = owi
    }
}
