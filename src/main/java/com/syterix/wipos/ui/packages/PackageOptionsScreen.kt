/*
 * Shows a package's priced options as a list of expandable cards and lets the merchant add, edit
 * or delete them through dialogs. The screen never changes `options` itself: saving and deleting
 * only call `onSaveOption` and `onDeleteOption`. The Add/Edit form keeps its values in
 * `MutableState` holders. The top-level `openAdd` and `openEdit` fill those holders and set
 * `showDialog` last, so the dialog always opens on prepared values. The item picker and the delete
 * confirmation are driven by their own flags and can appear on top of the screen independently.
 */
package com.syterix.wipos.ui.packages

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
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.db.relations.PackageOptionWithItems
import com.syterix.wipos.ui.HideSystemBars
import com.syterix.wipos.ui.components.MinimalHeader

/**
 * Lets the merchant define priced options on a package. Each option carries
 * a list of (productBarcode, qty) items.
 */
@Composable
fun PackageOptionsScreen(
    packageName: String,
    options: List<PackageOptionWithItems>,
    products: List<Product>,
    onSaveOption: (
        optionId: String?,
        name: String,
        price: Double,
        isActive: Boolean,
        items: Map<String, Double>,          // productBarcode → qty
    ) -> Unit,
    onDeleteOption: (optionId: String) -> Unit,
    onBack: () -> Unit,
) {
    // The dialog flag, editing target and form fields are kept as `MutableState` objects, not only
    // as delegated vars, so the same holders can be passed to the top-level `openAdd`/`openEdit`
    // functions, which write them directly.
    val showDialogState = remember { mutableStateOf(false) }
    var showDialog by showDialogState
    val editingOptionState = remember { mutableStateOf<PackageOptionWithItems?>(null) }
    // Null means the form is adding a new option; a value means it is editing that option, whose
    // `optionId` is sent on save.
    val editingOption by editingOptionState
    // A non-null value shows the delete confirmation for that option; confirm, cancel and outside
    // dismissal all reset it to null.
    var deleteTarget by remember { mutableStateOf<PackageOptionWithItems?>(null) }

    // Form state for the Add/Edit dialog. Defaults reset every time the dialog
    // opens (see openAdd/openEdit below).
    val nameFieldState = remember { mutableStateOf("") }
    var nameField by nameFieldState
    val priceFieldState = remember { mutableStateOf("") }
    var priceField by priceFieldState
    val activeFieldState = remember { mutableStateOf(true) }
    var activeField by activeFieldState
    val itemsFieldState = remember { mutableStateOf<Map<String, Double>>(emptyMap()) }
    var itemsField by itemsFieldState
    // A separate flag from `showDialog`, so the picker opens over the form and the form stays open
    // underneath it.
    var showItemPicker by remember { mutableStateOf(false) }

    // Rebuilt only when the `products` instance changes. With `associateBy`, if two products share
    // a barcode, the later one in the list wins.
    val productsByBarcode = remember(products) { products.associateBy { it.barcode } }

    // These local wrappers bind this screen's state holders, so the card and the FAB call sites
    // need only the option, or nothing.
    fun openAdd() = openAdd(editingOptionState, nameFieldState, priceFieldState, activeFieldState, itemsFieldState, showDialogState)

    fun openEdit(owi: PackageOptionWithItems) =
        openEdit(editingOptionState, nameFieldState, priceFieldState, activeFieldState, itemsFieldState, showDialogState, owi)

    // Dismissing only hides the dialog; the fields keep their text until the next
    // `openAdd`/`openEdit` overwrites them.
    if (showDialog) {
        AlertDialog(
            onDismissRequest = { showDialog = false },
            title = {
                HideSystemBars()
                Text(if (editingOption != null) "Edit Option" else "Add Option")
            },
            text = {
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier.verticalScroll(rememberScrollState()),
                ) {
                    OutlinedTextField(
                        value = nameField, onValueChange = { nameField = it },
                        label = { Text("Option name") },
                        placeholder = { Text("e.g. Small, Personal, Sharing") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    OutlinedTextField(
                        value = priceField, onValueChange = { priceField = it },
                        label = { Text("Price") }, singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Text("Active", modifier = Modifier.weight(1f))
                        Switch(checked = activeField, onCheckedChange = { activeField = it })
                    }
                    OutlinedButton(
                        onClick = { showItemPicker = true },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // With no items this reads "Pick items (0)"; after picking three it reads
                        // "Edit items (3)".
                        Text(if (itemsField.isEmpty()) "Pick items (${itemsField.size})"
                        else "Edit items (${itemsField.size})")
                    }
                    if (itemsField.isNotEmpty()) {
                        Column {
                            // Each entry prints the product name, falling back to the raw barcode
                            // when no product in `products` has that barcode.
                            itemsField.forEach { (barcode, qty) ->
                                val name = productsByBarcode[barcode]?.productName ?: barcode
                                // Whole quantities drop the decimal part: 2.0 shows as "2", and
                                // 1.5 shows as "1.5".
                                val qtyLabel = if (qty == qty.toLong().toDouble()) qty.toLong().toString() else qty.toString()
                                Text("• $name × $qtyLabel",
                                    style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        onSaveOption(
                            editingOption?.option?.optionId,
                            nameField.trim(),
                            priceField.toDoubleOrNull() ?: 0.0,
                            activeField,
                            itemsField,
                        )
                        showDialog = false
                    },
                    enabled = nameField.isNotBlank() && itemsField.isNotEmpty(),
                ) {
                    // Save is enabled only when the name is not blank and at least one item is
                    // picked. It sends the editing option's id (null when adding), the trimmed
                    // name, the parsed price, the active flag and the item map, then closes the
                    // dialog.
                    Text("Save")
                }
            },
            dismissButton = {
                TextButton(onClick = { showDialog = false }) { Text("Cancel") }
            },
        )
    }

    // The picker starts from the current form selection. `onConfirm` replaces `itemsField` with
    // the whole returned map rather than merging into it, and this screen clears `showItemPicker`
    // only in `onDismiss`.
    if (showItemPicker) {
        PackageItemPickerDialog(
            products = products,
            selected = itemsField,
            onConfirm = { itemsField = it },
            onDismiss = { showItemPicker = false },
        )
    }

    // Confirming calls `onDeleteOption` with the option's id and then clears `deleteTarget`, which
    // removes the dialog.
    deleteTarget?.let { owi ->
        AlertDialog(
            onDismissRequest = { deleteTarget = null },
            title = { HideSystemBars(); Text("Delete ${owi.option.name}?") },
            text = { Text("Items in this option will be removed too.") },
            confirmButton = {
                Button(onClick = { onDeleteOption(owi.option.optionId); deleteTarget = null },
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Red)) { Text("Delete") }
            },
            dismissButton = {
                TextButton(onClick = { deleteTarget = null }) { Text("Cancel") }
            },
        )
    }

    // The FAB always goes through `openAdd`, so it opens a blank form with `editingOption`
    // cleared, even after an earlier edit.
    Scaffold(
        topBar = { MinimalHeader(onBack = onBack) },
        floatingActionButton = {
            FloatingActionButton(onClick = { openAdd() }) {
                Icon(Icons.Default.Add, "Add Option")
            }
        },
    ) { padding ->
        if (options.isEmpty()) {
            // Shown only when `options` is empty; the package name heads the empty-state message.
            Column(
                modifier = Modifier.fillMaxSize().padding(padding),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(packageName, style = MaterialTheme.typography.titleLarge,
                    fontWeight = androidx.compose.ui.text.font.FontWeight.Bold)
                Spacer(modifier = Modifier.height(16.dp))
                Text("No options yet", style = MaterialTheme.typography.titleMedium)
                Spacer(modifier = Modifier.height(8.dp))
                Text("Tap + to add a priced bundle of products",
                    style = MaterialTheme.typography.bodySmall)
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Rows are keyed by `optionId`, so ids must be unique within `options`. The
                // remembered expanded flag on the next line belongs to each keyed row, so it stays
                // with its option when the list order changes.
                items(options, key = { it.option.optionId }) { owi ->
                    val expanded = androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(false) }
                    // Tapping anywhere on the card opens the form prefilled with this option.
                    GlassCard(
                        modifier = Modifier.fillMaxWidth(),
                        cornerRadius = 12,
                        onClick = { openEdit(owi) },
                    ) {
                        Column(modifier = Modifier.padding(16.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Column(modifier = Modifier.weight(1f)) {
                                    Text(owi.option.name,
                                        style = MaterialTheme.typography.bodyLarge,
                                        fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold)
                                    // Every row repeats the package name under the option name.
                                    Text(packageName,
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                                }
                                // String.format uses the default locale, so the decimal separator
                                // follows the device, e.g. "RM 1234.50" or "RM 1234,50".
                                Text("RM %.2f".format(owi.option.price),
                                    style = MaterialTheme.typography.bodyLarge,
                                    fontWeight = androidx.compose.ui.text.font.FontWeight.Bold)
                            }
                            Spacer(modifier = Modifier.height(6.dp))
                            // Plural suffix: 1 gives "1 item", while 0 and 3 give "0 items" and "3
                            // items".
                            val countLabel = "${owi.items.size} item${if (owi.items.size == 1) "" else "s"}"
                            Row(verticalAlignment = Alignment.CenterVertically,
                                modifier = Modifier.fillMaxWidth()) {
                                // Active options are labelled in green; inactive ones use the
                                // theme's muted surface-variant colour.
                                Text(if (owi.option.isActive) "Active · $countLabel"
                                else "Inactive · $countLabel",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = if (owi.option.isActive) Color(0xFF2E7D32)
                                    else MaterialTheme.colorScheme.onSurfaceVariant,
                                    fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold,
                                    modifier = Modifier.weight(1f))
                                // The show/hide toggle appears only when the option has items, so
                                // an empty option can never be expanded.
                                if (owi.items.isNotEmpty()) {
                                    TextButton(onClick = { expanded.value = !expanded.value }) {
                                        Text(if (expanded.value) "Hide items" else "Show items")
                                    }
                                }
                            }
                            if (expanded.value) {
                                // The expanded list shows each item's barcode as stored, not the
                                // product name shown in the dialog's list.
                                owi.items.forEach { item ->
                                    val name = item.productBarcode
                                    // Uses the same whole-number check as the dialog list: 3.0
                                    // shows as "3", and 0.25 shows as "0.25".
                                    val qtyLabel = if (item.qty == item.qty.toLong().toDouble())
                                        item.qty.toLong().toString() else item.qty.toString()
                                    Text("• $name × $qtyLabel",
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                                }
                            }
                            // Delete only marks the option as the target; nothing is deleted until
                            // the confirmation dialog is accepted.
                            TextButton(onClick = { deleteTarget = owi },
                                modifier = Modifier.align(Alignment.End)) {
                                Text("Delete", color = Color.Red)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Resets the form to blank defaults (empty name and price, active, no items) and clears
 * `editingOption`, so the title reads "Add Option" and save sends a null id. The visibility flag
 * is set last, after every field is ready.
 */
internal fun openAdd(
    editingOption: MutableState<PackageOptionWithItems?>,
    nameField: MutableState<String>,
    priceField: MutableState<String>,
    activeField: MutableState<Boolean>,
    itemsField: MutableState<Map<String, Double>>,
    showDialog: MutableState<Boolean>,
) {
    editingOption.value = null
    nameField.value = ""
    priceField.value = ""
    activeField.value = true
    itemsField.value = emptyMap()
    showDialog.value = true
}

/**
 * Copies the option into the form and remembers it as the editing target, then shows the dialog.
 * Later edits change only the form state, not `owi`.
 */
internal fun openEdit(
    editingOption: MutableState<PackageOptionWithItems?>,
    nameField: MutableState<String>,
    priceField: MutableState<String>,
    activeField: MutableState<Boolean>,
    itemsField: MutableState<Map<String, Double>>,
    showDialog: MutableState<Boolean>,
    owi: PackageOptionWithItems,
) {
    editingOption.value = owi
    nameField.value = owi.option.name
    // Whole prices are shown without a decimal part so the field reads naturally: 12.0 becomes
    // "12", while 12.5 stays "12.5".
    priceField.value = if (owi.option.price == owi.option.price.toLong().toDouble())
        owi.option.price.toLong().toString() else owi.option.price.toString()
    activeField.value = owi.option.isActive
    // Turns the item rows into a barcode-to-quantity map. If two rows share a barcode, `associate`
    // keeps the quantity from the later row, e.g. (A,1),(A,2) becomes {A=2}.
    itemsField.value = owi.items.associate { it.productBarcode to it.qty }
    showDialog.value = true
}

/** Rounded card that opens [onClick] when tapped. */
@Composable
private fun GlassCard(
    modifier: Modifier = Modifier,
    cornerRadius: Int = 12,
    onClick: () -> Unit,
    content: @Composable () -> Unit,
) {
    // The integer radius is applied in dp, and passing `onClick` to `Card` makes the whole card
    // clickable.
    Card(onClick = onClick, modifier = modifier, shape = RoundedCornerShape(cornerRadius.dp)) { content() }
}
