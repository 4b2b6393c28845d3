/*
 * Holds the permission selection, editing role, name and visibility states and forwards them to
 * openAdd in that order. This lets a caller hand over the no-argument callback without capturing
 * that state itself.
 */
package com.syterix.wipos.ui.employees

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.syterix.wipos.db.entities.Role
import com.syterix.wipos.model.Permission

internal class OpenAddAction(
    private val selectedPermissions: SnapshotStateList<Permission>,
    private val editingRole: MutableState<Role?>,
    private val nameField: MutableState<String>,
    private val showDialog: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        openAdd(selectedPermissions, editingRole, nameField, showDialog)
    }
}
