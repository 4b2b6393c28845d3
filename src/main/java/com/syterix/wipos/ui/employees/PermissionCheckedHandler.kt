/*
 * Adds or removes one fixed permission in the shared selection as its checked value changes.
 */
package com.syterix.wipos.ui.employees

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.syterix.wipos.model.Permission

internal class PermissionCheckedHandler(
    private val selectedPermissions: SnapshotStateList<Permission>,
    private val permission: Permission,
) : (Boolean) -> Unit {

    override fun invoke(checked: Boolean) {
        if (checked) {
            // The list's add appends without checking, so two true calls store the permission
            // twice; toSet in SaveRoleAction collapses them.
            selectedPermissions.add(permission)
        } else {
            // remove drops only the first matching entry and does nothing if it is absent.
            selectedPermissions.remove(permission)
        }
    }
}
