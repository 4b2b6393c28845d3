package com.syterix.wipos.ui.fnb

import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Badge
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.entities.FnbOrderItem
import com.syterix.wipos.db.entities.FnbTable
import com.syterix.wipos.db.relations.FnbOrderWithItems
import com.syterix.wipos.model.UiProduct
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The order-screen decisions the handler classes (ProductTapHandler, ItemIncrementHandler,
// EditModifiersOpener, RemarkEditorOpener) bind; the same rules as FnbOrderBoxContent's tablet panes.

/** Base units of [barcode] already on the order: each line's qty times its variant's units. */
internal fun orderedBaseQty(items: List<FnbOrderItem>, barcode: String): Double =
    items.filter { it.productBarcode == barcode }.sumOf { it.qty * it.variantQty }

/**
 * A product at zero stock is blocked when it is not on the order yet and asks for confirmation
 * when it is; a product with variants opens the variant picker; anything else opens the modifier
 * sheet for a new line.
 */
internal fun onProductTapped(
    orderWithItems: FnbOrderWithItems,
    stockTrackingEnabled: Boolean,
    onLoadVariants: (String) -> Unit,
    onLoadModifiers: (String) -> Unit,
    editingModifierForItem: MutableState<FnbOrderItem?>,
    pendingProductForVariant: MutableState<UiProduct?>,
    selectedProduct: MutableState<UiProduct?>,
    blockedOutOfStockProduct: MutableState<UiProduct?>,
    pendingStockConfirm: MutableState<PendingStockConfirm?>,
    product: UiProduct,
) {
    val onOrder = orderWithItems.items.any { it.productBarcode == product.barcode }
    if (stockTrackingEnabled && product.stockBalance <= 0.0 && !onOrder) {
        blockedOutOfStockProduct.value = product
    } else if (stockTrackingEnabled && product.stockBalance <= 0.0) {
        pendingStockConfirm.value = PendingStockConfirm.AddProduct(product)
    } else if (product.hasVariant) {
        pendingProductForVariant.value = product
        onLoadVariants(product.barcode)
    } else {
        editingModifierForItem.value = null
        selectedProduct.value = product
        onLoadModifiers(product.barcode)
    }
}

/** Asks before one more unit would take the product's lines on the order past its stock. */
internal fun incrementItem(
    products: List<UiProduct>,
    stockTrackingEnabled: Boolean,
    onIncrement: (FnbOrderItem) -> Unit,
    blockedOutOfStockProduct: MutableState<UiProduct?>,
    pendingStockConfirm: MutableState<PendingStockConfirm?>,
    items: List<FnbOrderItem>,
    it: FnbOrderItem,
) {
    val product = products.find { p -> p.barcode == it.productBarcode }
    if (stockTrackingEnabled && product != null && product.stockBalance <= 0.0) {
        blockedOutOfStockProduct.value = product
    } else if (stockTrackingEnabled && product != null &&
        orderedBaseQty(items, product.barcode) + it.variantQty > product.stockBalance) {
        pendingStockConfirm.value = PendingStockConfirm.Increment(it, product)
    } else {
        onIncrement(it)
    }
}

/** A line of a product with variants reopens the variant picker; any other line its modifier sheet. */
internal fun openEditModifiers(
    products: List<UiProduct>,
    onLoadVariants: (String) -> Unit,
    onLoadModifiers: (String) -> Unit,
    selectedProduct: MutableState<UiProduct?>,
    editingModifierForItem: MutableState<FnbOrderItem?>,
    pendingVariantForItemEdit: MutableState<FnbOrderItem?>,
    it: FnbOrderItem,
) {
    val product = products.find { p -> p.barcode == it.productBarcode } ?: return
    if (product.hasVariant) {
        pendingVariantForItemEdit.value = it
        onLoadVariants(product.barcode)
    } else {
        selectedProduct.value = product
        editingModifierForItem.value = it
        onLoadModifiers(product.barcode)
    }
}

internal fun openRemarkEditor(
    noteText: MutableState<String>,
    editingNoteForItem: MutableState<FnbOrderItem?>,
    it: FnbOrderItem,
) {
    noteText.value = it.note
    editingNoteForItem.value = it
}

internal fun firstTabClick(scope: CoroutineScope, pagerState: PagerState): () -> Unit =
    { scope.launch { pagerState.animateScrollToPage(0) } }

internal fun secondTabClick(scope: CoroutineScope, pagerState: PagerState): () -> Unit =
    { scope.launch { pagerState.animateScrollToPage(1) } }

/** The number of units on the order; no badge while it is empty. */
@Composable
internal fun BadgeContent(orderItems: List<FnbOrderItem>) {
    val count = orderItems.sumOf { it.qty }.toInt()
    if (count > 0) Badge { Text("$count") }
}

/** The table-setup dialog for [table]: its label and section, single-table fields. */
internal fun openEdit(
    editingTable: MutableState<FnbTable?>,
    labelField: MutableState<String>,
    sectionField: MutableState<String>,
    dialogTab: MutableState<Int>,
    showDialog: MutableState<Boolean>,
    table: FnbTable,
) {
    editingTable.value = table
    labelField.value = table.label
    sectionField.value = table.section
    dialogTab.value = 0
    showDialog.value = true
}

/** The table-setup dialog for a new table, every field back to its default. */
internal fun openAdd(
    editingTable: MutableState<FnbTable?>,
    labelField: MutableState<String>,
    sectionField: MutableState<String>,
    prefixField: MutableState<String>,
    genSectionField: MutableState<String>,
    fromField: MutableState<String>,
    toField: MutableState<String>,
    dialogTab: MutableState<Int>,
    showDialog: MutableState<Boolean>,
) {
    editingTable.value = null
    labelField.value = ""
    sectionField.value = ""
    prefixField.value = ""
    genSectionField.value = ""
    fromField.value = "1"
    toField.value = "10"
    dialogTab.value = 0
    showDialog.value = true
}
