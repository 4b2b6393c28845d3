/*
 * Captures one package along with the shared dialog states and passes them all to openEdit when
 * invoked, with the package last.
 */
package com.syterix.wipos.ui.packages

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.relations.PackageWithOptions

internal class OpenEditAction(
    private val pwo: PackageWithOptions,
    private val editingPackage: MutableState<PackageWithOptions?>,
    private val nameField: MutableState<String>,
    private val descField: MutableState<String>,
    private val activeField: MutableState<Boolean>,
    private val showDialog: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Same-typed states such as activeField and showDialog could be swapped without a compile
     * error, so this order must match openEdit's parameters.
     */
    override fun invoke() = openEdit(editingPackage, nameField, descField, activeField, showDialog, pwo)
}
