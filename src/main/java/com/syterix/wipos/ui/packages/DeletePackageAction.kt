/*
 * Passes the captured package's id to the delete callback, then clears the pending delete target.
 */
package com.syterix.wipos.ui.packages

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.relations.PackageWithOptions

internal class DeletePackageAction(
    private val onDelete: (String) -> Unit,
    private val pwo: PackageWithOptions,
    private val deleteTarget: MutableState<PackageWithOptions?>,
) : () -> Unit {
    override fun invoke() {
        onDelete(pwo.pkg.packageId)
        // Clearing runs only after onDelete returns; if onDelete throws, the target stays set.
        deleteTarget.value = null
    }
}
