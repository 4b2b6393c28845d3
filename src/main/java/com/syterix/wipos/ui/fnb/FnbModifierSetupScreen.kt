package com.syterix.wipos.ui.fnb

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.syterix.wipos.db.entities.Modifier as MenuModifier
import com.syterix.wipos.db.entities.ModifierGroup
import com.syterix.wipos.db.relations.ModifierGroupWithModifiers
import com.syterix.wipos.model.UiProduct
import com.syterix.wipos.ui.HideSystemBars
import com.syterix.wipos.ui.components.MinimalHeader

/**
 * Modifier groups and their modifiers: add, edit and delete both, switch a modifier on or off,
 * and link a group to products (one by one or a whole category at once), by barcode.
 */
@Composable
fun FnbModifierSetupScreen(
    allGroups: List<ModifierGroupWithModifiers>,
    allProducts: List<UiProduct>,
    onAddGroup: (name: String, required: Boolean, maxSelect: Int) -> Unit,
    onUpdateGroup: (ModifierGroup) -> Unit,
    onDeleteGroup: (ModifierGroup) -> Unit,
    onAddModifier: (groupId: Long, name: String, price: Double) -> Unit,
    onUpdateModifier: (MenuModifier) -> Unit,
    onDeleteModifier: (MenuModifier) -> Unit,
    onToggleModActive: (MenuModifier, Boolean) -> Unit,
    onLinkGroup: (barcode: String, groupId: Long) -> Unit,
    onUnlinkGroup: (barcode: String, groupId: Long) -> Unit,
    linkedProducts: Map<Long, Set<String>>,
    onBack: () -> Unit,
) {
    val expandedGroupIds = remember { mutableStateOf(emptySet<Long>()) }
    val showLinkDialog = remember { mutableStateOf<ModifierGroupWithModifiers?>(null) }
    val editingGroup = remember { mutableStateOf<ModifierGroup?>(null) }
    val groupNameField = remember { mutableStateOf("") }
    val groupRequired = remember { mutableStateOf(false) }
    val groupMaxSelect = remember { mutableStateOf("1") }
    val showGroupDialog = remember { mutableStateOf(false) }
    val deleteGroupTarget = remember { mutableStateOf<ModifierGroup?>(null) }
    val editingMod = remember { mutableStateOf<MenuModifier?>(null) }
    val modGroupId = remember { mutableStateOf(0L) }
    val modNameField = remember { mutableStateOf("") }
    val modPriceField = remember { mutableStateOf("") }
    val showModDialog = remember { mutableStateOf(false) }
    val deleteModTarget = remember { mutableStateOf<MenuModifier?>(null) }

    Scaffold(
        topBar = { MinimalHeader(onBack = onBack) { Text("Modifiers", Modifier.padding(end = 16.dp)) } },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = {
                    editingGroup.value = null
                    groupNameField.value = ""
                    groupRequired.value = false
                    groupMaxSelect.value = "1"
                    showGroupDialog.value = true
                },
                icon = { Icon(Icons.Default.Add, null) },
                text = { Text("Add Group") },
            )
        },
    ) { padding ->
        if (allGroups.isEmpty()) {
            Column(Modifier.fillMaxSize().padding(padding), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                Text("No modifier groups yet", color = Color.Gray)
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(16.dp),
                content = GroupListScope(
                    allGroups, expandedGroupIds, linkedProducts, showLinkDialog, editingGroup, groupNameField,
                    groupRequired, groupMaxSelect, showGroupDialog, deleteGroupTarget, onToggleModActive, editingMod,
                    modGroupId, modNameField, modPriceField, showModDialog, deleteModTarget,
                ),
            )
        }
    }

    if (showGroupDialog.value) {
        AlertDialog(
            onDismissRequest = CloseGroupDialogAction(showGroupDialog),
            title = { HideSystemBars(); Text(if (editingGroup.value == null) "New Modifier Group" else "Edit Modifier Group") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = groupNameField.value, onValueChange = GroupNameChangeHandler(groupNameField),
                        label = { Text("Name") }, placeholder = { Text("e.g. Sugar level") },
                        singleLine = true, modifier = Modifier.fillMaxWidth(),
                    )
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Required", Modifier.weight(1f))
                        Switch(checked = groupRequired.value, onCheckedChange = GroupRequiredChangeHandler(groupRequired))
                    }
                    OutlinedTextField(
                        value = groupMaxSelect.value, onValueChange = GroupMaxSelectChangeHandler(groupMaxSelect),
                        label = { Text("Max selections") }, singleLine = true, modifier = Modifier.fillMaxWidth(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    )
                }
            },
            confirmButton = {
                Button(onClick = AddOrUpdateGroupAction(onAddGroup, onUpdateGroup, groupNameField, groupMaxSelect, editingGroup, groupRequired, showGroupDialog)) {
                    Text("Save")
                }
            },
            dismissButton = { TextButton(onClick = CloseGroupDialogAction(showGroupDialog)) { Text("Cancel") } },
        )
    }

    if (showModDialog.value) {
        AlertDialog(
            onDismissRequest = CloseModifierDialogAction(showModDialog),
            title = { HideSystemBars(); Text(if (editingMod.value == null) "New Modifier" else "Edit Modifier") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = modNameField.value, onValueChange = { modNameField.value = it },
                        label = { Text("Name") }, placeholder = { Text("e.g. Less sugar") },
                        singleLine = true, modifier = Modifier.fillMaxWidth(),
                    )
                    OutlinedTextField(
                        value = modPriceField.value, onValueChange = { modPriceField.value = it },
                        label = { Text("Extra price (RM)") }, placeholder = { Text("0.00") },
                        singleLine = true, modifier = Modifier.fillMaxWidth(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    )
                }
            },
            confirmButton = {
                Button(onClick = AddOrUpdateModifierAction(onAddModifier, onUpdateModifier, modNameField, modPriceField, editingMod, modGroupId, showModDialog)) {
                    Text("Save")
                }
            },
            dismissButton = { TextButton(onClick = CloseModifierDialogAction(showModDialog)) { Text("Cancel") } },
        )
    }

    deleteGroupTarget.value?.let { group ->
        ConfirmDelete("Delete group ${group.name}?", "Its modifiers and product links go with it.",
            onConfirm = { onDeleteGroup(group); deleteGroupTarget.value = null }, onDismiss = { deleteGroupTarget.value = null })
    }
    deleteModTarget.value?.let { mod ->
        ConfirmDelete("Delete modifier ${mod.name}?", "This cannot be undone.",
            onConfirm = { onDeleteModifier(mod); deleteModTarget.value = null }, onDismiss = { deleteModTarget.value = null })
    }

    showLinkDialog.value?.let { gwm ->
        val group = gwm.group
        val linked = linkedProducts[group.groupId].orEmpty()
        AlertDialog(
            onDismissRequest = { showLinkDialog.value = null },
            title = { HideSystemBars(); Text("Link ${group.name} to products") },
            text = {
                LazyColumn(Modifier.heightIn(max = 420.dp)) {
                    allProducts.groupBy { it.category.ifBlank { "Uncategorised" } }.forEach { (category, productsInCat) ->
                        item(key = "cat_$category") {
                            with(CategoryHeaderItem(category, productsInCat, productsInCat.all { it.barcode in linked }, onUnlinkGroup, group, onLinkGroup)) {
                                Content()
                            }
                        }
                        items(productsInCat, key = { it.barcode }) { product ->
                            val isLinked = product.barcode in linked
                            Row(
                                Modifier.fillMaxWidth().clickable(onClick = ProductLinkToggle(isLinked, onUnlinkGroup, product, group, onLinkGroup))
                                    .padding(horizontal = 8.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Checkbox(checked = isLinked, onCheckedChange = ProductCheckedChange(onLinkGroup, product, group, onUnlinkGroup))
                                Text(product.displayName)
                            }
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showLinkDialog.value = null }) { Text("Done") } },
        )
    }
}

@Composable
private fun ConfirmDelete(title: String, text: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { HideSystemBars(); Text(title) },
        text = { Text(text) },
        confirmButton = {
            Button(onClick = onConfirm, colors = ButtonDefaults.buttonColors(containerColor = Color.Red)) { Text("Delete") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
