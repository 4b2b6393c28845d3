/*
 * A Compose screen for managing additional-charge groups, the priced choices inside each group,
 * and which products each group is linked to. All dialog state lives in remembered MutableState
 * holders in AdditionalChargesScreen. Group rows receive those holders and write into them, and
 * the internal helpers at the bottom fill in the form fields before raising a dialog's show flag,
 * so each dialog opens already populated. Every change to data leaves through the callback
 * parameters; the screen only reads the lists it is given. The apply picker calls resolveTargets
 * to turn a mode, a category and a barcode set into the product list that is sent out and counted.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Surface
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import java.util.Locale

import com.syterix.wipos.db.entities.AdditionalCharge
import com.syterix.wipos.db.entities.AdditionalChargeGroup
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.db.relations.AdditionalChargeGroupWithCharges
import com.syterix.wipos.ui.HideSystemBars
import com.syterix.wipos.ui.components.MinimalHeader

/**
 * The screen has no data state of its own: groups, products, categories and links arrive as
 * parameters and are shown again when the caller passes new lists. Each user action turns into
 * exactly one callback. linkedProducts maps a group id to the barcodes already linked to that
 * group.
 */
@Composable
fun AdditionalChargesScreen(
    chargeGroups: List<AdditionalChargeGroupWithCharges>,
    products: List<Product>,
    categories: List<String>,
    linkedProducts: Map<Long, Set<String>>,
    onAddGroup: (name: String) -> Unit,
    onUpdateGroup: (AdditionalChargeGroup) -> Unit,
    onDeleteGroup: (AdditionalChargeGroup) -> Unit,
    onAddCharge: (groupId: Long, name: String, valueType: String, value: Double) -> Unit,
    onUpdateCharge: (AdditionalCharge) -> Unit,
    onDeleteCharge: (AdditionalCharge) -> Unit,
    onApplyToProducts: (groupId: Long, products: List<Product>) -> Unit,
    onBack: () -> Unit
) {
    // Group dialog state. A null editingGroup means the dialog adds a new group, and a non-null
    // one means it edits that group. The name field is shared by both modes, so the opener must
    // reset it or fill it every time.
    val showGroupDialog = remember { mutableStateOf(false) }
    val editingGroup = remember { mutableStateOf<AdditionalChargeGroup?>(null) }
    val deleteGroupTarget = remember { mutableStateOf<AdditionalChargeGroup?>(null) }
    val groupNameField = remember { mutableStateOf("") }

    // Choice dialog state. chargeGroupId holds the group that a new choice is added to, because
    // the add callback needs it and the dialog has no group of its own. The value field is kept as
    // text and is parsed only when Save is pressed.
    val showChargeDialog = remember { mutableStateOf(false) }
    val chargeGroupId = remember { mutableStateOf(0L) }
    val editingCharge = remember { mutableStateOf<AdditionalCharge?>(null) }
    val deleteChargeTarget = remember { mutableStateOf<AdditionalCharge?>(null) }
    val chargeNameField = remember { mutableStateOf("") }
    val chargeValueField = remember { mutableStateOf("0.00") }
    val chargeIsPercent = remember { mutableStateOf(false) }

    // A single nullable holder serves as both the open flag and the target of the apply picker:
    // the picker is shown only while it holds a group, and it closes as soon as the holder is set
    // back to null.
    val showApplyDialog = remember { mutableStateOf<AdditionalChargeGroupWithCharges?>(null) }

    // Group rows start collapsed.
    val expandedGroupIds = remember { mutableStateOf<Set<Long>>(emptySet()) }

    // These local wrappers take fewer arguments than the top-level helpers of the same name, so
    // each call resolves to the top-level overload and does not call itself. Their job is to bind
    // the screen's state holders so that callers only supply the group or the charge.
    fun openAddGroup() = openAddGroup(editingGroup, groupNameField, showGroupDialog)

    // Loads the chosen group into the shared holders so the dialog opens in edit mode with the
    // current name already filled in.
    fun openEditGroup(group: AdditionalChargeGroup) = openEditGroup(editingGroup, groupNameField, showGroupDialog, group)

    // Prepares an empty choice form tied to groupId, so that a later Save adds the new choice to
    // that group.
    fun openAddCharge(groupId: Long) = openAddCharge(
        editingCharge, chargeGroupId, chargeNameField, chargeValueField, chargeIsPercent, showChargeDialog, groupId
    )

    // Fills the choice form from an existing charge, which switches the dialog to edit mode and
    // keeps the charge's own group id.
    fun openEditCharge(charge: AdditionalCharge) = openEditCharge(
        editingCharge, chargeGroupId, chargeNameField, chargeValueField, chargeIsPercent, showChargeDialog, charge
    )

    // -- Group add/edit dialog --
    if (showGroupDialog.value) {
        // A single dialog serves both adding and editing a group. The title and the Save action
        // depend on whether editingGroup is null.
        AlertDialog(
            onDismissRequest = { showGroupDialog.value = false },
            title = {
                HideSystemBars()
                Text(if (editingGroup.value == null) "Add Charge Group" else "Edit Group")
            },
            text = {
                OutlinedTextField(
                    value = groupNameField.value,
                    onValueChange = { groupNameField.value = it },
                    label = { Text("Group Name *") },
                    placeholder = {
                        Text(
                            "e.g. Remove ingredients (-), Add extras (+)",
                            style = MaterialTheme.typography.bodySmall,
                            color = Color(0xFFAAAAAA)
                        )
                    },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
            },
            confirmButton = {
                Button(
                    onClick = {
                        val name = groupNameField.value.trim()
                        if (name.isNotBlank()) {
                            // The name is trimmed before it is saved, so " Extras " is stored as
                            // "Extras". An all-space entry never gets this far, because isNotBlank
                            // already disables the Save button for it.
                            val existing = editingGroup.value
                            if (existing == null) {
                                onAddGroup(name)
                            } else {
                                // copy changes only the name and keeps every other field of the
                                // group, including its id, so the callback can update the existing
                                // record.
                                onUpdateGroup(existing.copy(name = name))
                            }
                            // The dialog closes only after a successful save. Cancel and dismiss
                            // close it without calling any callback.
                            showGroupDialog.value = false
                        }
                    },
                    enabled = groupNameField.value.isNotBlank(),
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
                ) { Text("Save") }
            },
            dismissButton = {
                TextButton(onClick = { showGroupDialog.value = false }) { Text("Cancel") }
            }
        )
    }

    // -- Choice add/edit dialog --
    if (showChargeDialog.value) {
        // The choice dialog works like the group dialog, with added value-type and amount inputs.
        // It reads chargeGroupId for new choices and editingCharge for edits.
        AlertDialog(
            onDismissRequest = { showChargeDialog.value = false },
            title = {
                HideSystemBars()
                Text(if (editingCharge.value == null) "Add Choice" else "Edit Choice")
            },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The Save button is enabled only when this name is non-blank. The amount
                    // field is never validated and may be left as any text.
                    OutlinedTextField(
                        value = chargeNameField.value,
                        onValueChange = { chargeNameField.value = it },
                        label = { Text("Choice Name *") },
                        placeholder = {
                            Text(
                                "e.g. 6\" dough",
                                style = MaterialTheme.typography.bodySmall,
                                color = Color(0xFFAAAAAA)
                            )
                        },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                    // Flat / Percent toggle sits in front of the value field.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The two segments are driven by the single boolean chargeIsPercent, so
                        // exactly one of them is always shown as selected.
                        SingleChoiceSegmentedButtonRow(
                            modifier = Modifier.width(110.dp)
                        ) {
                            // Pressing Flat sets the value type to FLAT. That changes the amount
                            // field's decoration from a % suffix to a $ prefix.
                            SegmentedButton(
                                selected = !chargeIsPercent.value,
                                onClick = { chargeIsPercent.value = false },
                                shape = SegmentedButtonDefaults.itemShape(index = 0, count = 2)
                            ) { Text("Flat") }
                            // Pressing % sets the value type to PERCENT. The amount field then
                            // shows a % suffix in place of the $ prefix.
                            SegmentedButton(
                                selected = chargeIsPercent.value,
                                onClick = { chargeIsPercent.value = true },
                                shape = SegmentedButtonDefaults.itemShape(index = 1, count = 2)
                            ) { Text("%") }
                        }
                        // The field accepts free text. The decimal keyboard only suggests digits
                        // and does not restrict what can be typed. Text is turned into a number
                        // only at Save.
                        OutlinedTextField(
                            value = chargeValueField.value,
                            onValueChange = { chargeValueField.value = it },
                            prefix = if (!chargeIsPercent.value) { { Text("$") } } else null,
                            suffix = if (chargeIsPercent.value) { { Text("%") } } else null,
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                            modifier = Modifier.weight(1f)
                        )
                    }
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        val name = chargeNameField.value.trim()
                        // Toggle off = flat dollar amount, on = percentage.
                        val valueType = if (chargeIsPercent.value) "PERCENT" else "FLAT"
                        val value = chargeValueField.value.toDoubleOrNull() ?: 0.0
                        if (name.isNotBlank()) {
                            val existing = editingCharge.value
                            if (existing == null) {
                                // The group id comes from openAddCharge. If this dialog were
                                // opened some other way, chargeGroupId would still hold the id
                                // from the last opener, or its initial 0.
                                onAddCharge(chargeGroupId.value, name, valueType, value)
                            } else {
                                // copy keeps the charge's id and groupId, so an edit never moves a
                                // choice into a different group.
                                onUpdateCharge(existing.copy(name = name, valueType = valueType, value = value))
                            }
                            // The dialog closes only after a save that was accepted, which mirrors
                            // the group dialog.
                            showChargeDialog.value = false
                        }
                    },
                    enabled = chargeNameField.value.isNotBlank(),
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
                ) { Text("Save") }
            },
            dismissButton = {
                TextButton(onClick = { showChargeDialog.value = false }) { Text("Cancel") }
            }
        )
    }

    // -- Delete group confirmation --
    deleteGroupTarget.value?.let { group ->
        AlertDialog(
            onDismissRequest = { deleteGroupTarget.value = null },
            title = {
                HideSystemBars()
                Text("Delete \"${group.name}\"?")
            },
            text = { Text("This will remove the group and all its choices. Action cannot be undone.") },
            confirmButton = {
                Button(
                    onClick = { onDeleteGroup(group); deleteGroupTarget.value = null },
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Red)
                ) { Text("Delete") }
            },
            dismissButton = {
                TextButton(onClick = { deleteGroupTarget.value = null }) { Text("Cancel") }
            }
        )
    }

    // -- Delete charge confirmation --
    deleteChargeTarget.value?.let { charge ->
        AlertDialog(
            onDismissRequest = { deleteChargeTarget.value = null },
            title = {
                HideSystemBars()
                Text("Delete \"${charge.name}\"?")
            },
            text = { Text("This will remove the choice from its group. Action cannot be undone.") },
            confirmButton = {
                Button(
                    onClick = { onDeleteCharge(charge); deleteChargeTarget.value = null },
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Red)
                ) { Text("Delete") }
            },
            dismissButton = {
                TextButton(onClick = { deleteChargeTarget.value = null }) { Text("Cancel") }
            }
        )
    }

    // -- Apply-to-product/category picker --
    showApplyDialog.value?.let { groupWithCharges ->
        val group = groupWithCharges.group
        // These remember calls are keyed by groupId, so if the picker switches straight to a
        // different group its mode, category and selection are reset. The picker always opens in
        // SPECIFIC mode.
        val targetMode = remember(group.groupId) { mutableStateOf(TargetMode.SPECIFIC) }
        // If there are no categories the value is the empty string, and CategoryDropdown then
        // shows its placeholder text in place of a name.
        val selectedCategory = remember(group.groupId) { mutableStateOf(categories.firstOrNull() ?: "") }
        // The checkboxes start from the barcodes already linked to this group, so opening the
        // picker shows the current links as ticked. A group with no entry starts with none ticked.
        val selectedBarcodes = remember(group.groupId) {
            mutableStateOf(linkedProducts[group.groupId] ?: emptySet())
        }
        // The list is recomputed only when one of the four keys changes. The same list feeds both
        // the product count and the Apply callback, so what is counted is exactly what is sent.
        val resolved = remember(products, targetMode.value, selectedCategory.value, selectedBarcodes.value) {
            resolveTargets(products, targetMode.value, selectedCategory.value, selectedBarcodes.value)
        }
        // Dismissing the picker clears the holder, which removes this whole block from composition
        // and drops the remembered picker state with it.
        Dialog(onDismissRequest = { showApplyDialog.value = null }) {
            HideSystemBars()
            // The surface has a maximum width of 420dp, so the picker does not stretch across wide
            // screens.
            Surface(
                shape = RoundedCornerShape(16.dp),
                color = Color.White,
                modifier = Modifier.widthIn(max = 420.dp)
            ) {
                Column(modifier = Modifier.padding(20.dp)) {
                    Text(
                        "Apply \"${group.name}\"",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.height(12.dp))

                    // One mode at a time: Specific / Category / Global.
                    SingleChoiceSegmentedButtonRow(
                        modifier = Modifier.fillMaxWidth(),
                        space = 0.dp
                    ) {
                        // Each segment writes one TargetMode value. Changing the mode changes a
                        // key of resolved, which recomputes the product count straight away.
                        SegmentedButton(
                            selected = targetMode.value == TargetMode.SPECIFIC,
                            onClick = { targetMode.value = TargetMode.SPECIFIC },
                            shape = SegmentedButtonDefaults.itemShape(index = 0, count = 3)
                        ) { Text("Specific") }
                        SegmentedButton(
                            selected = targetMode.value == TargetMode.CATEGORY,
                            onClick = { targetMode.value = TargetMode.CATEGORY },
                            shape = SegmentedButtonDefaults.itemShape(index = 1, count = 3)
                        ) { Text("Category") }
                        // The Global segment selects TargetMode.ALL. In that mode no category or
                        // product selection is shown.
                        SegmentedButton(
                            selected = targetMode.value == TargetMode.ALL,
                            onClick = { targetMode.value = TargetMode.ALL },
                            shape = SegmentedButtonDefaults.itemShape(index = 2, count = 3)
                        ) { Text("Global") }
                    }

                    Spacer(Modifier.height(12.dp))

                    // Only the inputs for the current mode are shown. The state for the other
                    // modes stays remembered, so switching modes and back keeps earlier picks.
                    when (targetMode.value) {
                        TargetMode.SPECIFIC -> {
                            // The list is capped at 320dp and scrolls inside it, so a long product
                            // list does not push the buttons off the dialog.
                            LazyColumn(modifier = Modifier.heightIn(max = 320.dp)) {
                                // Selection is tracked by barcode, not by list position. If two
                                // products share a barcode, ticking one also ticks the other.
                                items(products) { product ->
                                    val isSelected = selectedBarcodes.value.contains(product.barcode)
                                    Row(
                                        modifier = Modifier.fillMaxWidth(),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // Each toggle builds a new set with + or -. Assigning that
                                        // new set changes the state value, which triggers
                                        // recomposition and also recomputes resolved through its
                                        // key.
                                        Checkbox(
                                            checked = isSelected,
                                            onCheckedChange = { checked ->
                                                selectedBarcodes.value = if (checked)
                                                    selectedBarcodes.value + product.barcode
                                                else
                                                    selectedBarcodes.value - product.barcode
                                            }
                                        )
                                        Spacer(Modifier.width(8.dp))
                                        Text(product.productName, style = MaterialTheme.typography.bodyMedium)
                                    }
                                }
                            }
                        }
                        TargetMode.CATEGORY -> {
                            // The chosen category is stored in selectedCategory, which is one of
                            // the keys that resolved is recomputed from.
                            CategoryDropdown(
                                categories = categories,
                                selected = selectedCategory.value,
                                onSelect = { selectedCategory.value = it }
                            )
                            Spacer(Modifier.height(8.dp))
                            Text(
                                "This group will be linked to every product in \"${selectedCategory.value}\", including ones added later.",
                                style = MaterialTheme.typography.bodySmall,
                                color = Color(0xFF666666)
                            )
                        }
                        TargetMode.ALL -> {
                            Text(
                                "This group will apply to every current and future product.",
                                style = MaterialTheme.typography.bodyMedium,
                                color = Color(0xFF666666)
                            )
                        }
                    }

                    Spacer(Modifier.height(16.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The label is pluralized from the resolved count: 1 shows "1 product",
                        // while 0 or 3 show "0 products" or "3 products".
                        Text(
                            "${resolved.size} product${if (resolved.size == 1) "" else "s"}",
                            style = MaterialTheme.typography.bodySmall,
                            color = Color(0xFF666666)
                        )
                    }
                    Spacer(Modifier.height(8.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End
                    ) {
                        TextButton(onClick = { showApplyDialog.value = null }) { Text("Cancel") }
                        Spacer(Modifier.width(8.dp))
                        // Sends the group id with the resolved list as it was at this moment, then
                        // closes the picker. The callback receives products, not the chosen mode.
                        Button(
                            onClick = {
                                onApplyToProducts(group.groupId, resolved)
                                showApplyDialog.value = null
                            },
                            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
                        ) { Text("Apply") }
                    }
                }
            }
        }
    }

    // -- Main screen layout --
    Scaffold(
        topBar = { MinimalHeader(onBack = onBack) },
        floatingActionButton = {
            FloatingActionButton(
                onClick = { openAddGroup() },
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = Color.White
            ) {
                // The FAB is the only way to add a group, and it always opens the group dialog in
                // add mode with an empty name.
                Icon(Icons.Default.Add, contentDescription = "Add Charge Group")
            }
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { paddingValues ->
        if (chargeGroups.isEmpty()) {
            // An empty-state message is shown when there are no groups. The FAB is still available
            // here to create the first one.
            Column(
                modifier = Modifier.fillMaxSize().padding(paddingValues),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    "No additional charge groups yet",
                    style = MaterialTheme.typography.titleMedium,
                    color = Color.Gray
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    "Tap + to create a group (e.g. Additional Charges)",
                    style = MaterialTheme.typography.bodySmall,
                    color = Color.Gray
                )
            }
        } else {
            // The group list is padded by the Scaffold's inner padding so it clears the header and
            // the FAB area.
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(paddingValues),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The group id is used as the key, so each row keeps its own composition state
                // when groups are added, removed or reordered.
                items(chargeGroups, key = { it.group.groupId }) { groupWithCharges ->
                    Card(modifier = Modifier.fillMaxWidth()) {
                        // The row receives the screen's shared holders and not callbacks, so the
                        // dialogs opened from a row are the ones defined above. isExpanded is
                        // derived from whether the id is in expandedGroupIds, and a group with no
                        // links receives an empty set.
                        AdditionalChargeGroupContent(
                            group = groupWithCharges.group,
                            groupWithCharges = groupWithCharges,
                            isExpanded = groupWithCharges.group.groupId in expandedGroupIds.value,
                            charges = groupWithCharges.charges,
                            linked = linkedProducts[groupWithCharges.group.groupId].orEmpty(),
                            expandedGroupIds = expandedGroupIds,
                            onUpdateGroup = onUpdateGroup,
                            showApplyDialog = showApplyDialog,
                            editingGroup = editingGroup,
                            groupNameField = groupNameField,
                            showGroupDialog = showGroupDialog,
                            deleteGroupTarget = deleteGroupTarget,
                            editingCharge = editingCharge,
                            chargeGroupId = chargeGroupId,
                            chargeNameField = chargeNameField,
                            chargeValueField = chargeValueField,
                            chargeIsPercent = chargeIsPercent,
                            showChargeDialog = showChargeDialog,
                            deleteChargeTarget = deleteChargeTarget,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Resets to add mode. It clears editingGroup and the name before raising the flag, so no previous
 * edit shows up in the new dialog.
 */
internal fun openAddGroup(
    editingGroup: MutableState<AdditionalChargeGroup?>,
    groupNameField: MutableState<String>,
    showGroupDialog: MutableState<Boolean>,
) {
    editingGroup.value = null
    groupNameField.value = ""
    showGroupDialog.value = true
}

/**
 * Puts the dialog in edit mode for group and fills in its current name. The Save handler then
 * copies this same group with the new name.
 */
internal fun openEditGroup(
    editingGroup: MutableState<AdditionalChargeGroup?>,
    groupNameField: MutableState<String>,
    showGroupDialog: MutableState<Boolean>,
    group: AdditionalChargeGroup,
) {
    editingGroup.value = group
    groupNameField.value = group.name
    showGroupDialog.value = true
}

/**
 * Resets every choice field to the add-mode defaults: an empty name, "0.00", and Flat. groupId is
 * remembered so that Save adds the choice to that group.
 */
internal fun openAddCharge(
    editingCharge: MutableState<AdditionalCharge?>,
    chargeGroupId: MutableState<Long>,
    chargeNameField: MutableState<String>,
    chargeValueField: MutableState<String>,
    chargeIsPercent: MutableState<Boolean>,
    showChargeDialog: MutableState<Boolean>,
    groupId: Long,
) {
    editingCharge.value = null
    chargeGroupId.value = groupId
    chargeNameField.value = ""
    chargeValueField.value = "0.00"
    chargeIsPercent.value = false
    showChargeDialog.value = true
}

/**
 * Loads charge into the form in edit mode. Its value is shown to two decimals, so 2.5 appears as
 * "2.50", and its type sets the Flat/% toggle.
 */
internal fun openEditCharge(
    editingCharge: MutableState<AdditionalCharge?>,
    chargeGroupId: MutableState<Long>,
    chargeNameField: MutableState<String>,
    chargeValueField: MutableState<String>,
    chargeIsPercent: MutableState<Boolean>,
    showChargeDialog: MutableState<Boolean>,
    charge: AdditionalCharge,
) {
    editingCharge.value = charge
    chargeGroupId.value = charge.groupId
    chargeNameField.value = charge.name
    chargeValueField.value = "%.2f".format(Locale.ROOT, charge.value)
    // Only an exact "PERCENT" selects the % segment. Any other valueType string is shown, and
    // saved again, as FLAT.
    chargeIsPercent.value = charge.valueType == "PERCENT"
    showChargeDialog.value = true
}

/**
 * Setting the target is enough to show the delete-group confirmation. The group is deleted only if
 * the user confirms there.
 */
internal fun selectDeleteGroup(deleteGroupTarget: MutableState<AdditionalChargeGroup?>, group: AdditionalChargeGroup) {
    deleteGroupTarget.value = group
}

/**
 * Setting the target shows the delete-choice confirmation. onDeleteCharge runs only when Delete is
 * pressed in that dialog.
 */
internal fun selectDeleteCharge(deleteChargeTarget: MutableState<AdditionalCharge?>, charge: AdditionalCharge) {
    deleteChargeTarget.value = charge
}

/**
 * Opens the apply picker for this group. Its selection starts from that group's current links in
 * linkedProducts.
 */
internal fun openApplyDialog(
    showApplyDialog: MutableState<AdditionalChargeGroupWithCharges?>,
    groupWithCharges: AdditionalChargeGroupWithCharges,
) {
    showApplyDialog.value = groupWithCharges
}

/** Single-choice category menu for the apply picker; shows "Choose a category" while none is set. */
@Composable
private fun CategoryDropdown(categories: List<String>, selected: String, onSelect: (String) -> Unit) {
    // The menu's open state is local to this dropdown and is not shared with the picker.
    var open by remember { mutableStateOf(false) }
    Box(contentAlignment = Alignment.TopStart) {
        OutlinedButton(onClick = { open = true }, modifier = Modifier.fillMaxWidth()) {
            // A blank selection shows the placeholder text. The weight pushes the arrow icon to
            // the far end of the button.
            Text(selected.ifBlank { "Choose a category" }, modifier = Modifier.weight(1f))
            Icon(Icons.Default.ArrowDropDown, contentDescription = null)
        }
        // Picking an item reports it through onSelect and then closes the menu. With an empty
        // category list the menu opens with no items.
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            categories.forEach { cat ->
                DropdownMenuItem(text = { Text(cat) }, onClick = { onSelect(cat); open = false })
            }
        }
    }
}
