/*
 * A full-height dialog for choosing which products go into a package option and how many of each,
 * keyed by barcode. It keeps its own state map seeded from the caller's selection, filters the
 * product list by a search query, and hands rows to PackageItemPickerList. Cancel drops the
 * working map; Done hands it back through onConfirm. ProductPickerRow is one row: a checkbox plus
 * a stepper, reporting each new quantity through onChange.
 */
package com.syterix.wipos.ui.packages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.ui.HideSystemBars

/**
 * Picks the products of a package option with a quantity each (barcode → qty). The selection is a
 * working copy of [selected]; Done hands the whole map to [onConfirm] and closes.
 */
@Composable
fun PackageItemPickerDialog(
    products: List<Product>,
    selected: Map<String, Double>,
    onConfirm: (Map<String, Double>) -> Unit,
    onDismiss: () -> Unit,
) {
    // remember has no key, so the copy is seeded once per opening. Later changes to selected while
    // the dialog is open are not picked up, and edits never touch the caller's map.
    val selection = remember { mutableStateMapOf<String, Double>().apply { putAll(selected) } }
    var query by remember { mutableStateOf("") }
    // Recomputed only when products or query change. A blank query shows everything. Names match
    // case-insensitively, barcodes case-sensitively, both as substrings.
    val filtered = remember(products, query) {
        if (query.isBlank()) products
        else products.filter { it.productName.contains(query, ignoreCase = true) || it.barcode.contains(query) }
    }
    // The platform width is turned off so the Surface's own size rules apply instead of the
    // default dialog width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        HideSystemBars()
        // 92% of the screen width but never over 480dp, and 85% of the height.
        Surface(shape = RoundedCornerShape(16.dp), modifier = Modifier.widthIn(max = 480.dp).fillMaxWidth(0.92f).fillMaxHeight(0.85f)) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Pick items", style = MaterialTheme.typography.titleMedium)
                OutlinedTextField(query, { query = it }, Modifier.fillMaxWidth(),
                    placeholder = { Text("Search products") }, singleLine = true)
                // weight(1f) gives the list whatever height is left, so the search field and
                // buttons stay on screen however long the list is.
                PackageItemPickerList(filtered, selection, Modifier.weight(1f))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    // Cancel only dismisses, and the working selection is discarded with the
                    // dialog.
                    TextButton(onClick = onDismiss) { Text("Cancel") }
                    Button(onClick = { onConfirm(onConfirm, selection, onDismiss) }) { Text("Done (${selection.size})") }
                }
            }
        }
    }
}

/** One product in the picker: tick to take one, then step the quantity; 0 drops it. */
@Composable
internal fun ProductPickerRow(
    product: Product,
    selectedQty: Double,
    isSelected: Boolean,
    onChange: (Double) -> Unit,
) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // Ticking sends 1 and unticking sends 0. The row itself never removes anything.
        Checkbox(checked = isSelected, onCheckedChange = { onChange(if (it) 1.0 else 0.0) })
        Text(product.productName, Modifier.weight(1f))
        if (isSelected) {
            // Steps by whole units from the current value: from 1 the minus button sends 0.
            IconButton(onClick = { onChange(selectedQty - 1) }) { Icon(Icons.Default.Remove, "Less") }
            // A whole quantity shows without decimals: 2.0 shows as "2", while 1.5 stays "1.5".
            Text(if (selectedQty == selectedQty.toLong().toDouble()) selectedQty.toLong().toString() else selectedQty.toString())
            IconButton(onClick = { onChange(selectedQty + 1) }) { Icon(Icons.Default.Add, "More") }
        }
    }
}
