/*
 * Bundles the screen's option and dialog state holders into a no-argument callback that, when
 * invoked, passes them unchanged to openAdd.
 */
package com.syterix.wipos.ui.packages

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.relations.PackageOptionWithItems

/** Calls openAdd with the screen's option and dialog state. */
internal class PackageOptionsOpenAddAction(
    private val editingOption: MutableState<PackageOptionWithItems?>,
    private val nameField: MutableState<String>,
    private val priceField: MutableState<String>,
    private val activeField: MutableState<Boolean>,
    private val itemsField: MutableState<Map<String, Double>>,
    private val showDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The named arguments pass each MutableState holder itself, not its current value, so
        // openAdd gets the same instances the screen observes.
        openAdd(
            editingOption = editingOption,
            nameField = nameField,
            priceField = priceField,
            activeField = activeField,
            itemsField = itemsField,
            showDialog = showDialog,
        )
    }
}
