/*
 * Acts as the roles LazyColumn body: invoking it with the list scope adds one item per index, and
 * the key, type and row wrappers all read the same roles list and state holders.
 */
package com.syterix.wipos.ui.employees

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.syterix.wipos.db.entities.Role
import com.syterix.wipos.model.Permission

// Content of the roles LazyColumn: one keyed item per role.
internal class RoleListContent(
    private val roles: List<Role>,
    private val selectedPermissions: SnapshotStateList<Permission>,
    private val editingRole: MutableState<Role?>,
    private val nameField: MutableState<String>,
    private val showDialog: MutableState<Boolean>,
    private val deleteTarget: MutableState<Role?>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Nullable so that, with no selector, the key argument becomes null and items fall back to
        // positional keys.
        val key: ((Role) -> Any)? = RoleIdSelector
        // Every role maps to null, so all rows share one content type.
        val contentType: (Role) -> Any? = { null }
        lazyColumn.items(
            roles.size,
            key = key?.let { RoleItemKey(it, roles) },
            contentType = RoleListContentType(contentType, roles),
            itemContent = RoleListItemContent(roles, selectedPermissions, editingRole, nameField, showDialog, deleteTarget),
        )
    }
}
