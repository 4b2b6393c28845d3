/*
 * Holds the dialog's shared states and hands all five of them to openAdd each time it is invoked.
 */
package com.syterix.wipos.ui.packages

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.relations.PackageWithOptions

internal class OpenAddAction(
    private val editingPackage: MutableState<PackageWithOptions?>,
    private val nameField: MutableState<String>,
    private val descField: MutableState<String>,
    private val activeField: MutableState<Boolean>,
    private val showDialog: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Keep this argument order in step with openAdd, since same-typed states such as nameField and
     * descField could be swapped without a compile error.
     */
    override fun invoke() = openAdd(editingPackage, nameField, descField, activeField, showDialog)
}
