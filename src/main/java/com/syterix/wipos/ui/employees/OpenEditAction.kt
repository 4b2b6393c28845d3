/*
 * Holds one role plus the four shared dialog states and forwards them to openEdit when invoked.
 */
package com.syterix.wipos.ui.employees

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.syterix.wipos.db.entities.Role
import com.syterix.wipos.model.Permission

internal class OpenEditAction(
    private val role: Role,
    private val selectedPermissions: SnapshotStateList<Permission>,
    private val editingRole: MutableState<Role?>,
    private val nameField: MutableState<String>,
    private val showDialog: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        // The arguments are named, so their order here need not match openEdit's parameters; only
        // role is fixed per action instance.
        openEdit(
            selectedPermissions = selectedPermissions,
            editingRole = editingRole,
            nameField = nameField,
            showDialog = showDialog,
            role = role,
        )
    }
}
