/*
 * Binds one package option and the screen's option and dialog state holders into a no-argument
 * callback that passes them to openEdit when invoked.
 */
package com.syterix.wipos.ui.packages

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.relations.PackageOptionWithItems

/** Calls openEdit for [owi] with the screen's option and dialog state. */
internal class PackageOptionsOpenEditAction(
    private val owi: PackageOptionWithItems,
    private val editingOption: MutableState<PackageOptionWithItems?>,
    private val nameField: MutableState<String>,
    private val priceField: MutableState<String>,
    private val activeField: MutableState<Boolean>,
    private val itemsField: MutableState<Map<String, Double>>,
    private val showDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The arguments are positional, so their order must match openEdit's parameter order, with
        // the option coming after the six state holders.
        openEdit(editingOption, nameField, priceField, activeField, itemsField, showDialog, owi)
    }
}
