/*
 * Records the captured package as the pending delete target; this action only marks it and deletes
 * nothing.
 */
package com.syterix.wipos.ui.packages

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.relations.PackageWithOptions

internal class ConfirmDeleteAction(
    private val pwo: PackageWithOptions,
    private val deleteTarget: MutableState<PackageWithOptions?>,
) : () -> Unit {
    override fun invoke() {
        deleteTarget.value = pwo
    }
}
