package com.syterix.wipos.ui.settings.receipt

import androidx.compose.foundation.lazy.LazyListScope
import com.syterix.wipos.receipt.ReceiptFieldType

internal class PaletteItemsBuilder(
    private val options: List<ReceiptFieldType>,
    private val onPick: (ReceiptFieldType) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        val snapshotState = options
        // Each storageKey must be unique within options, because lazy lists reject duplicate keys;
        // stable keys also keep item state when entries reorder.
        val idFactory: (ReceiptFieldType) -> Any = { it.storageKey }
        // One palette entry per field type, keyed by the field type and without a content type.
        lazyListScope.items(snapshotState.size, { index -> idFactory(snapshotState[index]) }, { null }, { index ->
            val f = snapshotState[index]
            PaletteCard(f, onClick = { onPick(f) })
        })
    }
}
