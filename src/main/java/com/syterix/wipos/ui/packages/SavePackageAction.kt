/*
 * Submits the dialog's fields: it trims the name and description, takes the edited package's id if
 * any, calls onSave, then hides the dialog.
 */
package com.syterix.wipos.ui.packages

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.relations.PackageWithOptions

internal class SavePackageAction(
    private val onSave: (String?, String, String, Boolean) -> Unit,
    private val nameField: MutableState<String>,
    private val editingPackage: MutableState<PackageWithOptions?>,
    private val descField: MutableState<String>,
    private val activeField: MutableState<Boolean>,
    private val showDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val name = nameField.value.trim()
        // A name that is empty or only spaces stops the save and leaves the dialog open; for
        // example "  " trims to "".
        if (name.isBlank()) return
        // Null when no package is being edited, and onSave receives that null as the id.
        val id = editingPackage.value?.pkg?.packageId
        onSave(id, name, descField.value.trim(), activeField.value)
        // The dialog closes only after onSave returns.
        showDialog.value = false
    }
}
