/*
 * Lets the user choose which products an action applies to (every product, one category, or a
 * hand-picked set) and turns that choice into a product list. The picker composable only draws the
 * mode, category and barcode set it is given and reports changes through callbacks. The caller
 * holds that state, feeds it back in, and passes the same values to resolveTargets. Only the
 * search text and the dropdown's open flag live inside the picker.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.ui.HideSystemBars

/** Resolves which of the store's active [products] a target selection hits. */
fun resolveTargets(
    products: List<Product>,
    mode: TargetMode,
    category: String,
    specificBarcodes: Set<String>,
): List<Product> = when (mode) {
    // Returns the input list itself rather than a filtered copy.
    TargetMode.ALL -> products
    // Exact, case-sensitive string comparison, so a category differing only in case or spacing is
    // excluded.
    TargetMode.CATEGORY -> products.filter { it.category == category }
    // Barcodes in the set with no matching product are ignored, and the result follows the order
    // of products, not of the set.
    TargetMode.SPECIFIC -> products.filter { it.barcode in specificBarcodes }
}

/**
 * "Which products does this apply to" selector. Pure UI: callers own the
 * selection state, and [resolveTargets] turns it into the matching products.
 */
@Composable
fun ProductTargetPicker(
    products: List<Product>,
    categories: List<String>,
    mode: TargetMode,
    onModeChange: (TargetMode) -> Unit,
    selectedCategory: String,
    onCategoryChange: (String) -> Unit,
    selectedBarcodes: Set<String>,
    onToggleBarcode: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("Apply to", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)

        // One segment per enum entry in declaration order, with itemShape(index, size) rounding
        // only the two outer ends; a new TargetMode entry adds a segment and must also be handled
        // in the label and content whens.
        val modes = TargetMode.entries
        SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
            modes.forEachIndexed { index, target ->
                SegmentedButton(
                    selected = mode == target,
                    onClick = { onModeChange(target) },
                    shape = SegmentedButtonDefaults.itemShape(index, modes.size),
                ) {
                    Text(
                        when (target) {
                            TargetMode.ALL -> "All"
                            TargetMode.CATEGORY -> "Category"
                            TargetMode.SPECIFIC -> "Specific"
                        }
                    )
                }
            }
        }

        // Each branch is its own composition group, so the state remembered inside CATEGORY or
        // SPECIFIC is discarded when the mode changes. Switching away and back clears the search
        // text and closes the menu.
        when (mode) {
            TargetMode.ALL -> {
                Text(
                    "Applies to all ${products.size} active product${if (products.size == 1) "" else "s"}.",
                    style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            TargetMode.CATEGORY -> {
                var open by remember { mutableStateOf(false) }
                Box(contentAlignment = Alignment.TopStart) {
                    OutlinedButton(onClick = { open = true }, modifier = Modifier.fillMaxWidth()) {
                        // The weight pushes the arrow icon to the button's end; a blank selection
                        // shows the prompt instead.
                        Text(selectedCategory.ifBlank { "Choose a category" }, modifier = Modifier.weight(1f))
                        Icon(Icons.Default.ArrowDropDown, contentDescription = null)
                    }
                    DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
                        HideSystemBars()
                        categories.forEach { cat ->
                            DropdownMenuItem(text = { Text(cat) }, onClick = { onCategoryChange(cat); open = false })
                        }
                    }
                }
                if (selectedCategory.isNotBlank()) {
                    // Recounted on every recomposition with the same equality rule resolveTargets
                    // uses for CATEGORY, so the shown count matches what will be applied.
                    val count = products.count { it.category == selectedCategory }
                    Text(
                        "Applies to $count product${if (count == 1) "" else "s"} in \"$selectedCategory\".",
                        style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            TargetMode.SPECIFIC -> {
                var query by remember { mutableStateOf("") }
                // Recomputed only when products or query change. The match is a case-insensitive
                // substring of the name, e.g. query "cola" keeps "Coca-Cola"; the filter hides
                // rows but never changes the selection.
                val filtered = remember(products, query) {
                    if (query.isBlank()) products
                    else products.filter { it.productName.contains(query, ignoreCase = true) }
                }
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Search products") },
                    singleLine = true,
                )
                // Counts the whole selection, including selected products hidden by the current
                // search.
                Text(
                    "${selectedBarcodes.size} selected",
                    style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                LazyColumn(modifier = Modifier.heightIn(max = 320.dp)) {
                    // Barcodes must be unique within products, because LazyColumn rejects
                    // duplicate item keys.
                    items(filtered, key = { it.barcode }) { product ->
                        Row(
                            modifier = Modifier.fillMaxWidth().clickable { onToggleBarcode(product.barcode) },
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The row click and the checkbox both call the same toggle; the
                            // checked state comes only from selectedBarcodes, so nothing changes
                            // until the caller updates the set.
                            Checkbox(
                                checked = product.barcode in selectedBarcodes,
                                onCheckedChange = { onToggleBarcode(product.barcode) },
                            )
                            Text(product.productName)
                        }
                    }
                }
            }
        }
    }
}
