/*
 * Saves the dialog's role and closes the dialog, but only when the trimmed name has text.
 */
package com.syterix.wipos.ui.employees

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.syterix.wipos.db.entities.Role
import com.syterix.wipos.model.Permission

internal class SaveRoleAction(
    private val onSave: (String?, String, Set<Permission>) -> Unit,
    private val selectedPermissions: SnapshotStateList<Permission>,
    private val nameField: MutableState<String>,
    private val editingRole: MutableState<Role?>,
    private val showDialog: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        // The name is trimmed first, so a name of only spaces counts as blank; nothing is saved
        // and the dialog stays open.
        val name = nameField.value.trim()
        if (name.isNotBlank()) {
            val role = editingRole.value
            // With no role being edited, onSave gets a null id; toSet copies the selection and
            // drops duplicates.
            onSave(role?.roleId, name, selectedPermissions.toSet())
            // The dialog is hidden only after onSave returns.
            showDialog.value = false
        }
    }
}
