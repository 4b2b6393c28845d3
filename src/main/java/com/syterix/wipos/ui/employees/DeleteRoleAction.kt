/*
 * Deletes a role by passing its id to the callback, then clears the pending delete target.
 */
package com.syterix.wipos.ui.employees

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.entities.Role

internal class DeleteRoleAction(
    private val onDelete: (String) -> Unit,
    private val role: Role,
    private val deleteTarget: MutableState<Role?>,
) : () -> Unit {

    override fun invoke() {
        onDelete(role.roleId)
        // This runs after the callback, so if onDelete throws, the target stays set.
        deleteTarget.value = null
    }
}
