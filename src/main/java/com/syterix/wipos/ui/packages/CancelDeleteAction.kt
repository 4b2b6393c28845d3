/*
 * Clears the pending delete target by setting it to null, so no package stays marked for deletion.
 */
package com.syterix.wipos.ui.packages

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.relations.PackageWithOptions

internal class CancelDeleteAction(
    private val deleteTarget: MutableState<PackageWithOptions?>,
) : () -> Unit {
    override fun invoke() {
        deleteTarget.value = null
    }
}
