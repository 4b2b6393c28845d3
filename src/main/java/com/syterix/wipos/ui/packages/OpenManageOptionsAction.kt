/*
 * Forwards the captured package's id to the manage-options callback each time it is invoked.
 */
package com.syterix.wipos.ui.packages

import com.syterix.wipos.db.relations.PackageWithOptions

internal class OpenManageOptionsAction(
    private val onManageOptions: (String) -> Unit,
    private val pwo: PackageWithOptions,
) : () -> Unit {
    override fun invoke() = onManageOptions(pwo.pkg.packageId)
}
