package com.syterix.wipos.ui.employees

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.syterix.wipos.db.entities.Role
import com.syterix.wipos.model.Permission
import com.syterix.wipos.ui.HideSystemBars
import com.syterix.wipos.ui.components.MinimalHeader

/** Roles and their permissions: add, edit (name and a tick per permission) and delete. */
@Composable
fun RoleListScreen(
    roles: List<Role>,
    onSave: (roleId: String?, name: String, permissions: Set<Permission>) -> Unit,
    onDelete: (roleId: String) -> Unit,
    onBack: () -> Unit,
) {
    val selectedPermissions = remember { mutableStateListOf<Permission>() }
    val editingRole = remember { mutableStateOf<Role?>(null) }
    val nameField = remember { mutableStateOf("") }
    val showDialog = remember { mutableStateOf(false) }
    val deleteTarget = remember { mutableStateOf<Role?>(null) }

    if (showDialog.value) {
        AlertDialog(
            onDismissRequest = CloseDialogAction(showDialog),
            title = { HideSystemBars(); Text(if (editingRole.value == null) "Add Role" else "Edit Role") },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    OutlinedTextField(nameField.value, NameFieldChangeHandler(nameField), Modifier.fillMaxWidth(),
                        label = { Text("Role name") }, singleLine = true)
                    Permission.entries.forEach { p ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(checked = p in selectedPermissions, onCheckedChange = PermissionCheckedHandler(selectedPermissions, p))
                            Text(p.label)
                        }
                    }
                }
            },
            confirmButton = {
                Button(onClick = SaveRoleAction(onSave, selectedPermissions, nameField, editingRole, showDialog),
                    enabled = nameField.value.isNotBlank()) { Text("Save") }
            },
            dismissButton = { TextButton(onClick = CloseDialogAction(showDialog)) { Text("Cancel") } },
        )
    }

    deleteTarget.value?.let { role ->
        AlertDialog(
            onDismissRequest = CancelDeleteAction(deleteTarget),
            title = { HideSystemBars(); Text("Delete ${role.name}?") },
            text = { Text("A role still given to an employee is kept.") },
            confirmButton = { Button(onClick = DeleteRoleAction(onDelete, role, deleteTarget)) { Text("Delete") } },
            dismissButton = { TextButton(onClick = CancelDeleteAction(deleteTarget)) { Text("Cancel") } },
        )
    }

    Scaffold(
        topBar = { MinimalHeader(onBack) },
        floatingActionButton = {
            FloatingActionButton(onClick = OpenAddAction(selectedPermissions, editingRole, nameField, showDialog)) {
                Icon(Icons.Default.Add, "Add role")
            }
        },
    ) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = RoleListContent(roles, selectedPermissions, editingRole, nameField, showDialog, deleteTarget),
        )
    }
}

// A new role starts with no name and no permissions.
internal fun openAdd(
    selectedPermissions: SnapshotStateList<Permission>,
    editingRole: MutableState<Role?>,
    nameField: MutableState<String>,
    showDialog: MutableState<Boolean>,
) {
    selectedPermissions.clear()
    editingRole.value = null
    nameField.value = ""
    showDialog.value = true
}

// The ticks start from the role's stored permissions.
internal fun openEdit(
    selectedPermissions: SnapshotStateList<Permission>,
    editingRole: MutableState<Role?>,
    nameField: MutableState<String>,
    showDialog: MutableState<Boolean>,
    role: Role,
) {
    selectedPermissions.clear()
    selectedPermissions.addAll(Permission.setFromCsv(role.permissions))
    editingRole.value = role
    nameField.value = role.name
    showDialog.value = true
}

/** Maps a list index to the key of the role at that position. */
internal class RoleItemKey(private val key: (Role) -> Any, private val items: List<Role>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

/** Maps a list index to the content type of the role at that position. */
internal class RoleListContentType(private val contentType: (Role) -> Any?, private val items: List<Role>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/** One role's card: name, its permissions' labels, edit and delete. */
internal fun RoleListItemContent(
    roles: List<Role>,
    selectedPermissions: SnapshotStateList<Permission>,
    editingRole: MutableState<Role?>,
    nameField: MutableState<String>,
    showDialog: MutableState<Boolean>,
    deleteTarget: MutableState<Role?>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val role = roles[index]
    Card(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(role.name, fontWeight = FontWeight.SemiBold)
                Text(
                    Permission.setFromCsv(role.permissions).joinToString(transform = PermissionLabelSelector).ifEmpty { "No permissions" },
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            IconButton(onClick = OpenEditAction(role, selectedPermissions, editingRole, nameField, showDialog)) {
                Icon(Icons.Default.Edit, "Edit")
            }
            IconButton(onClick = DeleteRequestAction(role, deleteTarget)) { Icon(Icons.Default.Delete, "Delete") }
        }
    }
}
