package com.syterix.wipos.ui.packages

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import com.syterix.wipos.db.entities.Product

/**
 * Scrollable product list for the picker, keyed by barcode. A quantity
 * above zero is stored in [selection]; anything else removes the product.
 */
@Composable
internal fun PackageItemPickerList(
    filtered: List<Product>,
    selection: SnapshotStateMap<String, Double>,
    modifier: Modifier,
) {
    LazyColumn(modifier = modifier) {
        // Keyed by barcode so each row stays bound to its product when the filtered list
        // changes.
        items(
            items = filtered,
            key = { product -> product.barcode },
        ) { product ->
            val selectedQty = selection[product.barcode] ?: 0.0
            // A product absent from the map reads as 0.0, so only a stored quantity above zero
            // marks it selected.
            val isSelected = selectedQty > 0
            ProductPickerRow(
                product = product,
                selectedQty = selectedQty,
                isSelected = isSelected,
                onChange = { qty ->
                    if (qty > 0) selection[product.barcode] = qty else selection.remove(product.barcode)
                },
            )
            HorizontalDivider()
        }
    }
}
