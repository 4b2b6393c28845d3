/*
 * Renders a screen that lists FnbTable rows grouped by section and lets the user add, generate,
 * edit and delete them. Every data change leaves through the callbacks; the composable itself only
 * keeps remembered UI state, and that state decides which of its four dialogs is shown. One shared
 * dialog serves three paths: single add, range generate and edit, chosen by whether editingTable
 * is set and by dialogTab. Deleting one table passes through a confirmation, while deleting all
 * passes through a passcode check when adminPasscode is not blank, then a confirmation, in that
 * order.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.syterix.wipos.db.entities.FnbTable
import com.syterix.wipos.ui.HideSystemBars
import com.syterix.wipos.ui.PasscodeDialog
import com.syterix.wipos.ui.components.MinimalHeader

/**
 * The caller owns the list and all persistence; after a callback it must supply an updated tables
 * list for the screen to change, since nothing here edits the list locally.
 */
@Composable
fun FnbTableSetupScreen(
    tables: List<FnbTable>,
    adminPasscode: String = "",
    onAdd: (label: String, section: String) -> Unit,
    onGenerate: (prefix: String, section: String, from: Int, to: Int) -> Unit,
    onUpdate: (table: FnbTable) -> Unit,
    onDelete: (table: FnbTable) -> Unit,
    onDeleteAll: () -> Unit = {},
    onBack: () -> Unit
) {
    // Shows the add/edit/generate dialog; every path that closes it sets this back to false,
    // including Save, Cancel and dismissing outside.
    var showDialog by remember { mutableStateOf(false) }
    // Null means the dialog adds new tables, and non-null means it edits this row; the FAB clears
    // it and a card tap sets it, so the mode is fixed before the dialog opens.
    var editingTable by remember { mutableStateOf<FnbTable?>(null) }
    // Label and section text shared by single add and edit; both are prefilled from the row on
    // edit and cleared by the FAB.
    var labelField by remember { mutableStateOf("") }
    var sectionField by remember { mutableStateOf("") }
    // Non-null opens the single-delete confirmation for this table; clearing it closes the dialog.
    var deleteTarget by remember { mutableStateOf<FnbTable?>(null) }

    // Generate mode fields
    var genPrefix by remember { mutableStateOf("") }
    var genSection by remember { mutableStateOf("") }
    // Range bounds are kept as raw text so the fields can hold partial or invalid input, and they
    // are parsed only when the preview or Save needs numbers.
    var genFrom by remember { mutableStateOf("1") }
    var genTo by remember { mutableStateOf("10") }
    // Only consulted when not editing; a card tap resets it to 0 so an edit never opens on the
    // Generate layout.
    var dialogTab by remember { mutableStateOf(0) } // 0=Single, 1=Generate

    // Delete all dialogs
    var showDeleteAllPasscode by remember { mutableStateOf(false) }
    // Delete-all is split into two flags so the passcode step and the confirmation step show one
    // after another, never together.
    var showDeleteAllConfirm by remember { mutableStateOf(false) }

    if (showDialog) {
        // Derived on each recomposition from editingTable, so the title, fields and Save action
        // all agree on the mode.
        val isEditing = editingTable != null

        AlertDialog(
            onDismissRequest = { showDialog = false },
            title = {
                HideSystemBars()
                if (!isEditing) {
                    // Tabs appear only when adding; in edit mode the title is a plain heading and
                    // there is no way to reach the generate fields.
                    TabRow(
                        selectedTabIndex = dialogTab,
                        containerColor = Color.Transparent,
                        contentColor = MaterialTheme.colorScheme.primary
                    ) {
                        Tab(selected = dialogTab == 0, onClick = { dialogTab = 0 }) {
                            Text("Single", modifier = Modifier.padding(12.dp))
                        }
                        Tab(selected = dialogTab == 1, onClick = { dialogTab = 1 }) {
                            Text("Generate", modifier = Modifier.padding(12.dp))
                        }
                    }
                } else {
                    Text("Edit Table")
                }
            },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Edit mode reuses the single-add fields, so editing can change only label and
                    // section.
                    if (isEditing || dialogTab == 0) {
                        OutlinedTextField(
                            value = labelField,
                            onValueChange = { labelField = it },
                            label = { Text("Label") },
                            placeholder = { Text("e.g. Table 1, Counter A") },
                            modifier = Modifier.fillMaxWidth(),
                            singleLine = true
                        )
                        OutlinedTextField(
                            value = sectionField,
                            onValueChange = { sectionField = it },
                            label = { Text("Section (optional)") },
                            placeholder = { Text("e.g. Indoor, Patio") },
                            modifier = Modifier.fillMaxWidth(),
                            singleLine = true)
                    } else {
                        // The prefix is joined directly to the number with no separator, so any
                        // space must be typed into the prefix itself, as the placeholder shows.
                        OutlinedTextField(
                            value = genPrefix,
                            onValueChange = { genPrefix = it },
                            label = { Text("Prefix") },
                            placeholder = { Text("e.g. Table , T, Counter ") },
                            modifier = Modifier.fillMaxWidth(),
                            singleLine = true)
                        OutlinedTextField(
                            value = genSection,
                            onValueChange = { genSection = it },
                            label = { Text("Section (optional)") },
                            placeholder = { Text("e.g. Indoor, Patio") },
                            modifier = Modifier.fillMaxWidth(),
                            singleLine = true)
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top) {
                            OutlinedTextField(
                                value = genFrom,
                                onValueChange = { genFrom = it },
                                label = { Text("From #") },
                                modifier = Modifier.weight(1f),
                                singleLine = true,
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                            )
                            OutlinedTextField(
                                value = genTo,
                                onValueChange = { genTo = it },
                                label = { Text("To #") },
                                modifier = Modifier.weight(1f),
                                singleLine = true,
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                            )
                        }
                        // Unparseable or empty input becomes 0, which the check below treats as no
                        // valid range.
                        val from = genFrom.toIntOrNull() ?: 0
                        val to = genTo.toIntOrNull() ?: 0
                        // Counts both ends of the range, e.g. from 3 to 7 gives 7 - 3 + 1 = 5
                        // tables; a reversed range such as 7 to 3, or a start of 0, gives 0.
                        val count = if (to >= from && from > 0) to - from + 1 else 0
                        // The preview appears under the same conditions that enable Save in
                        // generate mode, e.g. prefix "T", from 1, to 10 shows "T1 → T10 (10
                        // tables)".
                        if (genPrefix.isNotBlank() && count > 0) {
                            Text(
                                "Will generate: $genPrefix$from → $genPrefix$to ($count tables)",
                                color = MaterialTheme.colorScheme.primary,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        if (isEditing) {
                            // copy replaces only label and section, so tableId and any other
                            // properties of the row are passed back unchanged for the update.
                            onUpdate(editingTable!!.copy(label = labelField, section = sectionField))
                        } else if (dialogTab == 0) {
                            // The section may be blank here; blank sections are listed under
                            // "General" rather than rejected.
                            onAdd(labelField, sectionField)
                        } else {
                            val from = genFrom.toIntOrNull() ?: 1
                            val to = genTo.toIntOrNull() ?: from
                            // Passes the parsed bounds and raw prefix on; building the individual
                            // labels is left to the caller.
                            onGenerate(genPrefix, genSection, from, to)
                        }
                        showDialog = false
                    },
                    enabled = if (isEditing || dialogTab == 0)
                        labelField.isNotBlank()
                    else genPrefix.isNotBlank() && (genTo.toIntOrNull() ?: 0) >= (genFrom.toIntOrNull() ?: 0) && (genFrom.toIntOrNull() ?: 0) > 0,
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
                ) { Text("Save") }
            },
            dismissButton = { TextButton(onClick = { showDialog = false }) { Text("Cancel") } })
    }

    // Delete single table dialog
    deleteTarget?.let { table ->
        AlertDialog(
            onDismissRequest = { deleteTarget = null },
            title = {
                HideSystemBars()
                Text("Delete ${table.label}?")
            },
            text = { Text("This cannot be undone.") },
            confirmButton = {
                Button(
                    onClick = { onDelete(table); deleteTarget = null },
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Red)
                ) { Text("Delete") }
            },
            dismissButton = { TextButton(onClick = { deleteTarget = null }) { Text("Cancel") } }
        )
    }

    // Delete all — passcode gate
    if (showDeleteAllPasscode) {
        // Only reached when adminPasscode is not blank; a successful entry swaps this dialog for
        // the confirmation instead of deleting directly.
        PasscodeDialog(
            title = "Delete All Tables",
            correctPasscode = adminPasscode,
            "",
            onAuthenticated = {
                showDeleteAllPasscode = false
                showDeleteAllConfirm = true
            },
            onDismiss = { showDeleteAllPasscode = false })
    }

    // Delete all — confirmation
    if (showDeleteAllConfirm) {
        // Shown either straight from the header button when no passcode is set, or after the
        // passcode step; the deletion itself happens only on the confirm button here.
        AlertDialog(
            onDismissRequest = { showDeleteAllConfirm = false },
            title = { Text("Delete All Tables") },
            text = { Text("This will permanently delete all ${tables.size} tables. Any current orders on these tables will be affected. This cannot be undone.") },
            confirmButton = {
                Button(
                    onClick = { onDeleteAll(); showDeleteAllConfirm = false },
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Red)
                ) { Text("Delete All") }
            },
            dismissButton = { TextButton(onClick = { showDeleteAllConfirm = false }) { Text("Cancel") } }
        )
    }

    Scaffold(topBar = {
        MinimalHeader(onBack = onBack) {
            // Disabled on an empty list, so neither delete-all dialog can open when there is
            // nothing to delete.
            PrimaryHeaderButton(
                text = "Delete All",
                icon = "delete",
                enabled = tables.isNotEmpty(),
                onClick = {
                    // Without an admin passcode there is nothing to verify
                    if (adminPasscode.isBlank()) {
                        // Without a passcode the confirmation is still required, so delete-all
                        // never runs from a single tap.
                        showDeleteAllConfirm = true
                    } else {
                        // Opens the passcode gate; the confirmation flag is set only by its
                        // onAuthenticated callback.
                        showDeleteAllPasscode = true
                    }
                })
        }

    }, floatingActionButton = {
        FloatingActionButton(
            onClick = {
                editingTable = null
                labelField = ""
                sectionField = ""
                genPrefix = ""
                genSection = ""
                genFrom = "1"
                genTo = "10"
                dialogTab = 0
                showDialog = true
            },
            containerColor = MaterialTheme.colorScheme.primary,
            contentColor = Color.White
        ) {
            // The FAB resets every dialog field, including the generate defaults 1 and 10, so
            // leftover text from an earlier edit or generate never carries into a new add.
            Icon(Icons.Default.Add, contentDescription = "Add")
        }
    }, containerColor = MaterialTheme.colorScheme.background) { padding ->
        if (tables.isEmpty()) {
            // Empty state shown instead of the list, so the first table can only be added through
            // the FAB.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    "No tables yet",
                    color = Color.Gray,
                    style = MaterialTheme.typography.titleMedium
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    "Tap + to add your first table",
                    color = Color.Gray,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        } else {
            // groupBy keeps sections in the order they first appear in tables; blank sections fall
            // under "General", so a table whose section is literally "General" is listed with
            // them.
            val grouped = tables.groupBy { it.section.ifBlank { "General" } }
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Each section emits a header item followed by its tables, and every LazyColumn
                // key must be unique, so tableId values must not repeat within the list.
                grouped.forEach { (section, sectionTables) ->
                    item(key = "section_$section") {
                        Text(
                            section,
                            style = MaterialTheme.typography.titleSmall,
                            fontWeight = FontWeight.Bold,
                            color = MaterialTheme.colorScheme.primary,
                            modifier = Modifier.padding(top = 8.dp, bottom = 4.dp)
                        )
                    }
                    // Keying rows by tableId lets Compose keep each row's state attached to the
                    // right table when the list reorders or shrinks after a delete.
                    items(sectionTables, key = { it.tableId }) { table ->
                        OutlinedCard(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(10.dp),
                            colors = CardDefaults.outlinedCardColors(),
                            onClick = {
                                editingTable = table
                                labelField = table.label
                                sectionField = table.section
                                dialogTab = 0
                                showDialog = true
                            }) {
                            // SpaceBetween pins the label to the left and the delete button to the
                            // right edge of the card.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 12.dp, vertical = 8.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.SpaceBetween) {
                                Text(
                                    table.label,
                                    fontSize = 14.sp,
                                    color = MaterialTheme.colorScheme.onSurface
                                )
                                // The button keeps a 48dp touch target while drawing only a 16dp
                                // icon, and it only sets deleteTarget, leaving the actual delete
                                // to the confirmation dialog.
                                IconButton(
                                    onClick = { deleteTarget = table },
                                    modifier = Modifier.size(48.dp)
                                ) {
                                    Icon(
                                        Icons.Default.Delete,
                                        "Delete",
                                        tint = Color.Red.copy(alpha = 0.6f),
                                        modifier = Modifier.size(16.dp)
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
