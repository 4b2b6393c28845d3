/*
 * Shows the admin list of packages, with one shared add/edit dialog and a delete-confirmation
 * dialog, and passes every change to the caller through callbacks. The dialog's values live in
 * remembered MutableState holders. The top-level openAdd and openEdit fill those holders and then
 * raise the show flag, which brings up the dialog. Save sends the trimmed name and description,
 * with a null id when adding and the package's id when editing. When editingLocked is set, the add
 * button and each row's edit and delete buttons are hidden, but tapping a row still calls
 * onManageOptions.
 */
package com.syterix.wipos.ui.packages

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.syterix.wipos.db.relations.PackageWithOptions
import com.syterix.wipos.ui.HideSystemBars
import com.syterix.wipos.ui.components.MinimalHeader

/**
 * Admin list screen for product packages. The dialog here edits the
 * package's name, description and active state; the component products
 * are managed through [onManageOptions].
 */
@Composable
fun PackageListScreen(
    packages: List<PackageWithOptions>,
    onSave: (id: String?, name: String, description: String, isActive: Boolean) -> Unit,
    onDelete: (String) -> Unit,
    onManageOptions: (String) -> Unit,
    onBack: () -> Unit,
    editingLocked: Boolean = false,
) {
    // Each value is kept both as its MutableState holder and as a delegated var: the composable
    // reads and writes through the var, and the top-level helpers get the holder so they can write
    // to it. Plain remember keeps these only while the screen stays in composition.
    val showDialogState = remember { mutableStateOf(false) }
    var showDialog by showDialogState
    // Non-null only while an existing package is being edited. It chooses the dialog title and
    // supplies the id passed to onSave, where null means add. It is a val because only openAdd and
    // openEdit write it, through the holder.
    val editingPackageState = remember { mutableStateOf<PackageWithOptions?>(null) }
    val editingPackage by editingPackageState
    // Also controls whether the confirmation dialog is shown: any non-null value shows it, and
    // null hides it.
    val deleteTargetState = remember { mutableStateOf<PackageWithOptions?>(null) }
    var deleteTarget by deleteTargetState
    // Edit buffers: typing changes only these fields, and nothing reaches a package until Save
    // calls onSave. The next openAdd or openEdit overwrites them.
    val nameFieldState = remember { mutableStateOf("") }
    var nameField by nameFieldState
    val descFieldState = remember { mutableStateOf("") }
    var descField by descFieldState
    val activeFieldState = remember { mutableStateOf(true) }
    var activeField by activeFieldState

    // Because this local wrapper takes no arguments, the five-argument call resolves to the
    // top-level openAdd. The wrapper binds the remembered holders so the button can take it as a
    // plain function reference.
    fun openAdd() = openAdd(editingPackageState, nameFieldState, descFieldState, activeFieldState, showDialogState)

    fun openEdit(pwo: PackageWithOptions) =
        openEdit(editingPackageState, nameFieldState, descFieldState, activeFieldState, showDialogState, pwo)

    // Dismissing or cancelling only clears the flag and leaves the buffers as they are; openAdd or
    // openEdit resets them before the dialog is shown again.
    if (showDialog) {
        AlertDialog(
            onDismissRequest = { showDialog = false },
            title = {
                HideSystemBars()
                Text(if (editingPackage != null) "Edit Package" else "Add Package")
            },
            text = {
                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The name field controls Save, which is enabled only when the name is not
                    // blank, and the name is trimmed before onSave. For example, "  Beach Pack "
                    // is saved as "Beach Pack", and "   " keeps Save disabled, so onSave never
                    // gets an empty name.
                    OutlinedTextField(
                        value = nameField,
                        onValueChange = { nameField = it },
                        label = { Text("Name") },
                        placeholder = { Text("e.g. Seaside Snack Pack") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                    )
                    // The description may be empty. It is trimmed on save, and the list subtitle
                    // leaves it out when it is blank.
                    OutlinedTextField(
                        value = descField,
                        onValueChange = { descField = it },
                        label = { Text("Description (optional)") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = false,
                    )
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        // weight(1f) lets the label take the free width, which pushes the switch
                        // to the row's end.
                        Text("Active (sellable in POS)", modifier = Modifier.weight(1f))
                        // Defaults to true for a new package. Inactive packages stay in the list
                        // and are marked "Inactive" in their subtitle.
                        Switch(checked = activeField, onCheckedChange = { activeField = it })
                    }
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        onSave(
                            editingPackage?.pkg?.packageId,
                            nameField.trim(),
                            descField.trim(),
                            activeField,
                        )
                        showDialog = false
                    },
                    enabled = nameField.isNotBlank(),
                ) { Text("Save") }
            },
            dismissButton = { TextButton(onClick = { showDialog = false }) { Text("Cancel") } },
        )
    }

    // The package is captured as pwo, so Delete passes the id of the package the user chose. After
    // onDelete the target is cleared; dismissing or Cancel clears it without any callback.
    deleteTarget?.let { pwo ->
        AlertDialog(
            onDismissRequest = { deleteTarget = null },
            title = {
                HideSystemBars()
                Text("Delete ${pwo.pkg.name}?")
            },
            text = {},
            confirmButton = {
                Button(
                    onClick = { onDelete(pwo.pkg.packageId); deleteTarget = null },
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Red),
                ) { Text("Delete") }
            },
            dismissButton = { TextButton(onClick = { deleteTarget = null }) { Text("Cancel") } },
        )
    }

    // The Scaffold's inner padding is applied to both the empty state and the list, so neither is
    // drawn under the header.
    Scaffold(
        topBar = {
            MinimalHeader(onBack = onBack)
        },
        floatingActionButton = {
            if (!editingLocked) {
                // The add button is left out entirely while editingLocked is true.
                FloatingActionButton(onClick = ::openAdd) {
                    Icon(Icons.Default.Add, contentDescription = "Add")
                }
            }
        },
    ) { padding ->
        if (packages.isEmpty()) {
            // Shown whenever packages is empty, centred in the padded area.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    "No packages yet",
                    style = MaterialTheme.typography.titleMedium,
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    "Tap + to bundle products into a promo package",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        } else {
            // Each row is clickable as a whole and opens option management for its package.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Rows are keyed by pkg.packageId, so ids must be unique within packages; LazyColumn
                // throws on duplicate keys. The key also keeps each row's state attached to its
                // package when the list reorders.
                items(packages, key = { it.pkg.packageId }) { pwo ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onManageOptions(pwo.pkg.packageId) }
                            .padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // weight(1f) gives the text column the remaining width, so the edit and
                        // delete buttons stay at the row's end.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                pwo.pkg.name,
                                style = MaterialTheme.typography.bodyLarge,
                                fontWeight = FontWeight.Bold,
                            )
                            // An inactive package with 3 options and the description "Beach" gives
                            // "Inactive  •  3 item(s)  •  Beach". An active package with no
                            // options and a blank description gives "0 item(s)".
                            val subtitle = buildString {
                                if (!pwo.pkg.isActive) {
                                    append("Inactive  •  ")
                                }
                                append("${pwo.options.size} item(s)")
                                if (pwo.pkg.description.isNotBlank()) {
                                    append("  •  ${pwo.pkg.description}")
                                }
                            }
                            Text(
                                subtitle,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        // Locking removes only these two buttons; tapping the row still calls
                        // onManageOptions.
                        if (!editingLocked) {
                            // Fills the dialog buffers from this package before the dialog is
                            // shown.
                            IconButton(onClick = { openEdit(pwo) }) {
                                Icon(Icons.Default.Edit, contentDescription = "Edit")
                            }
                            // Only marks the package; nothing is deleted until the confirmation
                            // dialog's Delete calls onDelete.
                            IconButton(onClick = { deleteTarget = pwo }) {
                                Icon(Icons.Default.Delete, contentDescription = "Delete")
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Clears every buffer so values from an earlier edit cannot carry over into a new package.
 */
internal fun openAdd(
    editingPackage: MutableState<PackageWithOptions?>,
    nameField: MutableState<String>,
    descField: MutableState<String>,
    activeField: MutableState<Boolean>,
    showDialog: MutableState<Boolean>,
) {
    // A null package makes the dialog title read "Add Package" and makes Save pass a null id.
    editingPackage.value = null
    nameField.value = ""
    descField.value = ""
    // New packages start out active.
    activeField.value = true
    showDialog.value = true
}

/**
 * Copies the package's current values into the buffers; the edits change only the buffers, never
 * pwo itself.
 */
internal fun openEdit(
    editingPackage: MutableState<PackageWithOptions?>,
    nameField: MutableState<String>,
    descField: MutableState<String>,
    activeField: MutableState<Boolean>,
    showDialog: MutableState<Boolean>,
    pwo: PackageWithOptions,
) {
    // Keeping pwo here lets Save send pwo.pkg.packageId, so the caller updates this package
    // instead of adding a new one.
    editingPackage.value = pwo
    nameField.value = pwo.pkg.name
    descField.value = pwo.pkg.description
    activeField.value = pwo.pkg.isActive
    showDialog.value = true
}

/** A row's edit button: opens the dialog on [pwo]. */
internal fun editPackageClick(
    pwo: PackageWithOptions,
    editingPackage: MutableState<PackageWithOptions?>,
    nameField: MutableState<String>,
    descField: MutableState<String>,
    activeField: MutableState<Boolean>,
    showDialog: MutableState<Boolean>,
): () -> Unit = OpenEditAction(pwo, editingPackage, nameField, descField, activeField, showDialog)

/** A row's delete button: asks to confirm deleting [pwo]. */
internal fun deletePackageClick(pwo: PackageWithOptions, deleteTarget: MutableState<PackageWithOptions?>): () -> Unit =
    ConfirmDeleteAction(pwo, deleteTarget)
