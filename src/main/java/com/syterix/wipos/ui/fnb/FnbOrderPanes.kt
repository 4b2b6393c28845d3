/*
 * Stateless order-screen pieces: the category rail, the product grid, the order panel and the page
 * switch used on narrow screens, plus the tablet breakpoint, the all-categories entry and the
 * quantity formatter they share. Every piece takes its data as parameters and reports taps only
 * through callbacks, so none of them changes the order itself. FnbOrderPageContent is the only one
 * that wires pieces together. It builds handler objects from the MutableState holders passed in
 * and hands them to the panel's line buttons and the grid's product cards. The screen owns those
 * holders and reads them to open its dialogs.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.syterix.wipos.db.entities.FnbOrderItem
import com.syterix.wipos.db.relations.FnbOrderWithItems
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.model.UiProduct
import com.syterix.wipos.ui.theme.statusCritical
import com.syterix.wipos.ui.theme.statusGood

/** From this width up the order screen shows rail, menu and order side by side. */
internal val FNB_TABLET_BREAKPOINT = 840.dp

/** The entry of the category rail and tabs that shows every product. */
internal const val FNB_ALL_CATEGORIES = "All"

/**
 * A vertical list of category names. The selected one is drawn as a filled primary pill with bold
 * text, and tapping any name reports it through onSelect.
 */
@Composable
internal fun FnbCategoryRail(
    categories: List<String>,
    selected: String,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The surfaceVariant background covers the whole rail. The 6dp content padding keeps the pills
    // off its edges.
    LazyColumn(modifier.background(MaterialTheme.colorScheme.surfaceVariant), contentPadding = PaddingValues(6.dp)) {
        items(categories) { cat ->
            val isSel = cat == selected
            // The modifier order decides the layout. The outer 3dp vertical padding is spacing
            // outside the pill. The background and clickable come next, so the highlight and the
            // touch area have the same rounded shape. The inner padding sits inside both, which
            // makes the whole pill tappable.
            Text(
                cat,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 3.dp)
                    .background(if (isSel) MaterialTheme.colorScheme.primary else Color.Transparent, RoundedCornerShape(8.dp))
                    .clickable { onSelect(cat) }
                    .padding(horizontal = 8.dp, vertical = 12.dp),
                color = if (isSel) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant,
                fontWeight = if (isSel) FontWeight.Bold else FontWeight.Normal,
                style = MaterialTheme.typography.labelLarge,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * The menu: a search field, the category tabs when no rail stands beside it, and a grid of the
 * products in the selected category whose name or barcode holds the query. A card shows how many
 * units the order already has and, when stock is tracked, the stock left.
 */
@Composable
internal fun FnbProductGrid(
    products: List<UiProduct>,
    orderWithItems: FnbOrderWithItems,
    stockTrackingEnabled: Boolean,
    searchQuery: String,
    onSearchChange: (String) -> Unit,
    categories: List<String>,
    selectedCategory: String,
    onCategorySelect: (String) -> Unit,
    showCategoryTabs: Boolean,
    onProductClick: (UiProduct) -> Unit,
    modifier: Modifier = Modifier,
) {
    // A product is shown when it is in the selected category (every product when "All" is
    // selected) and the query is blank or found in it. The name test ignores case; the barcode
    // test does not. Example: with query "lat", "Iced Latte" matches by name, and a barcode
    // containing "LAT" but not "lat" does not match.
    val shown = products.filter {
        (selectedCategory == FNB_ALL_CATEGORIES || it.category == selectedCategory) &&
            (searchQuery.isBlank() || it.displayName.contains(searchQuery, true) || it.barcode.contains(searchQuery))
    }
    Column(modifier) {
        OutlinedTextField(
            value = searchQuery, onValueChange = onSearchChange,
            placeholder = { Text("Search menu") },
            leadingIcon = { Icon(Icons.Default.Search, null) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(8.dp),
        )
        if (showCategoryTabs) {
            // indexOf gives -1 when the selected category is not in the list. The index is then
            // raised to 0, so the first tab is marked while the grid still filters by the stale
            // category.
            ScrollableTabRow(selectedTabIndex = categories.indexOf(selectedCategory).coerceAtLeast(0), edgePadding = 8.dp) {
                categories.forEach { cat ->
                    Tab(selected = cat == selectedCategory, onClick = { onCategorySelect(cat) }, text = { Text(cat) })
                }
            }
        }
        // The grid fits as many columns of at least 130dp as the width allows. weight(1f) gives it
        // all the height left under the search field and the tabs.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(130.dp),
            contentPadding = PaddingValues(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.weight(1f),
        ) {
            // Lazy-grid keys must be unique, so each barcode may appear only once in the shown
            // list. inOrder adds up the qty of this product's lines without variant units.
            // Example: lines of qty 2 and 1 give 3, even if one of them is a six-unit variant.
            items(shown, key = { it.barcode }) { product ->
                val inOrder = orderWithItems.items.filter { it.productBarcode == product.barcode }.sumOf { it.qty }
                // The card takes the primaryContainer colour as soon as any line of the product is
                // on the order.
                Card(
                    onClick = { onProductClick(product) },
                    colors = CardDefaults.cardColors(
                        containerColor = if (inOrder > 0) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surface
                    ),
                    elevation = CardDefaults.cardElevation(2.dp),
                ) {
                    Column(Modifier.fillMaxWidth().padding(10.dp)) {
                        Text(product.displayName, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        Spacer(Modifier.height(4.dp))
                        // Price with two decimals, formatted in the device's default locale.
                        Text("RM ${"%.2f".format(product.price)}", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
                        if (stockTrackingEnabled) {
                            // Zero or a negative balance reads "Out of stock" in the critical
                            // colour. Any positive balance shows its amount through formatFnbQty.
                            Text(
                                if (product.stockBalance <= 0.0) "Out of stock" else "Stock: ${formatFnbQty(product.stockBalance)}",
                                color = if (product.stockBalance <= 0.0) statusCritical else statusGood,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                        if (inOrder > 0) Text("In order: ${formatFnbQty(inOrder)}", style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
        }
    }
}

/**
 * The order: its lines with steppers, note, edit and remove; totals; the bill remark; and Fire
 * (sends the lines not yet fired to the kitchen), Print Bill and Bill.
 */
@Composable
internal fun FnbOrderPanel(
    items: List<FnbOrderItem>,
    subtotal: Double,
    taxPercent: Double,
    taxAmount: Double,
    total: Double,
    billRemark: String,
    onBillRemarkChange: (String) -> Unit,
    onIncrement: (FnbOrderItem) -> Unit,
    onDecrement: (FnbOrderItem) -> Unit,
    onRemove: (FnbOrderItem) -> Unit,
    onNoteEdit: (FnbOrderItem) -> Unit,
    onEdit: (FnbOrderItem) -> Unit,
    onFire: () -> Unit,
    onPrint: () -> Unit,
    onBill: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // When there are no lines, the placeholder text takes weight(1f) in place of the list. The
    // remark field, totals and buttons therefore stay at the bottom in both cases.
    Column(modifier.padding(8.dp)) {
        if (items.isEmpty()) {
            Text("No items yet — pick from the menu", color = Color.Gray, modifier = Modifier.padding(16.dp).weight(1f))
        } else {
            LazyColumn(Modifier.weight(1f)) {
                // Lines are keyed by itemId. Lazy-list keys must be unique, so two lines with the
                // same itemId cannot be shown together.
                items(items, key = { it.itemId }) { item ->
                    Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(item.productNameSnapshot, fontWeight = FontWeight.SemiBold)
                                if (item.modifierNamesSnapshot.isNotBlank()) Text(item.modifierNamesSnapshot, style = MaterialTheme.typography.labelSmall)
                                if (item.additionalChargeNamesSnapshot.isNotBlank()) Text(item.additionalChargeNamesSnapshot, style = MaterialTheme.typography.labelSmall)
                                if (item.note.isNotBlank()) Text("Note: ${item.note}", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
                                // The edit and remove buttons below stay available on lines
                                // already sent to the kitchen. Only this label marks them.
                                if (item.firedToKitchen) Text("Sent to kitchen", style = MaterialTheme.typography.labelSmall, color = statusGood)
                            }
                            Text("RM ${"%.2f".format(item.lineTotal)}", fontWeight = FontWeight.Bold)
                        }
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            IconButton(onClick = { onDecrement(item) }, Modifier.size(36.dp)) { Icon(Icons.Default.Remove, "Decrease") }
                            // The quantity cell has a fixed 32dp width, so the steppers do not
                            // move when the number gets wider.
                            Text(formatFnbQty(item.qty), Modifier.width(32.dp), fontWeight = FontWeight.Bold)
                            IconButton(onClick = { onIncrement(item) }, Modifier.size(36.dp)) { Icon(Icons.Default.Add, "Increase") }
                            Spacer(Modifier.weight(1f))
                            IconButton(onClick = { onNoteEdit(item) }, Modifier.size(36.dp)) { Icon(Icons.Default.EditNote, "Note") }
                            IconButton(onClick = { onEdit(item) }, Modifier.size(36.dp)) { Icon(Icons.Default.Edit, "Edit") }
                            IconButton(onClick = { onRemove(item) }, Modifier.size(36.dp)) {
                                Icon(Icons.Default.Delete, "Remove", tint = MaterialTheme.colorScheme.error)
                            }
                        }
                        HorizontalDivider()
                    }
                }
            }
        }
        OutlinedTextField(
            value = billRemark, onValueChange = onBillRemarkChange,
            label = { Text("Bill remark") }, singleLine = true, modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(6.dp))
        Row { Text("Subtotal", Modifier.weight(1f)); Text("RM ${"%.2f".format(subtotal)}") }
        // The tax row appears only for a positive rate, and the rate is shown with no decimals:
        // 6.0 shows as "Tax (6%)". The amount comes in already worked out by the caller.
        if (taxPercent > 0) Row { Text("Tax (${"%.0f".format(taxPercent)}%)", Modifier.weight(1f)); Text("RM ${"%.2f".format(taxAmount)}") }
        Row {
            Text("Total", Modifier.weight(1f), fontWeight = FontWeight.ExtraBold)
            Text("RM ${"%.2f".format(total)}", fontWeight = FontWeight.ExtraBold)
        }
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Fire is enabled while at least one line has not been sent to the kitchen. Print Bill
            // and Bill are enabled while the order has any line at all.
            Button(onClick = onFire, enabled = items.any { !it.firedToKitchen }, modifier = Modifier.weight(1f)) { Text("Fire") }
            OutlinedButton(onClick = onPrint, enabled = items.isNotEmpty(), modifier = Modifier.weight(1f)) { Text("Print Bill") }
            Button(
                onClick = onBill, enabled = items.isNotEmpty(), modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(containerColor = statusGood),
            ) { Text("Bill") }
        }
    }
}

/** One page of the phone pager: page 0 the order (its tab counts the units), page 1 the menu. */
@Composable
internal fun FnbOrderPageContent(
    page: Int,
    products: List<UiProduct>,
    orderWithItems: FnbOrderWithItems,
    stockTrackingEnabled: Boolean,
    orderItems: List<FnbOrderItem>,
    categories: List<String>,
    subtotal: Double,
    settings: AppSettings,
    taxAmount: Double,
    total: Double,
    billRemark: String,
    onBillRemarkChange: (String) -> Unit,
    onDecrement: (FnbOrderItem) -> Unit,
    onRemoveItem: (FnbOrderItem) -> Unit,
    onFireToKitchen: () -> Unit,
    onPrintBill: () -> Unit,
    onBill: () -> Unit,
    searchQuery: String,
    onSearchChange: (String) -> Unit,
    selectedCategory: String,
    onCategorySelect: (String) -> Unit,
    onLoadVariants: (String) -> Unit,
    onLoadModifiers: (String) -> Unit,
    editingModifierForItem: MutableState<FnbOrderItem?>,
    pendingProductForVariant: MutableState<UiProduct?>,
    selectedProduct: MutableState<UiProduct?>,
    blockedOutOfStockProduct: MutableState<UiProduct?>,
    pendingStockConfirm: MutableState<PendingStockConfirm?>,
    onIncrement: (FnbOrderItem) -> Unit,
    noteText: MutableState<String>,
    editingNoteForItem: MutableState<FnbOrderItem?>,
    pendingVariantForItemEdit: MutableState<FnbOrderItem?>,
) {
    // Page 0 is the order panel. Every other page number shows the menu.
    if (page == 0) {
        // Increment, note and edit taps go to handler objects. Their arguments match
        // incrementItem, openRemarkEditor and openEditModifiers, minus the tapped line. Decrement,
        // remove, fire, print and bill go straight to the caller's callbacks. New handler objects
        // are built on each recomposition.
        FnbOrderPanel(
            items = orderItems, subtotal = subtotal, taxPercent = settings.taxPercent,
            taxAmount = taxAmount, total = total,
            billRemark = billRemark, onBillRemarkChange = onBillRemarkChange,
            onIncrement = ItemIncrementHandler(products, stockTrackingEnabled, onIncrement, blockedOutOfStockProduct, pendingStockConfirm, orderItems),
            onDecrement = onDecrement,
            onRemove = onRemoveItem,
            onNoteEdit = RemarkEditorOpener(noteText, editingNoteForItem),
            onEdit = EditModifiersOpener(products, onLoadVariants, onLoadModifiers, selectedProduct, editingModifierForItem, pendingVariantForItemEdit),
            onFire = onFireToKitchen, onPrint = onPrintBill, onBill = onBill,
            modifier = Modifier.fillMaxSize(),
        )
    } else {
        // On this path the category tabs are always shown, because no rail stands beside the grid.
        // The tap handler takes the same arguments, in the same order, as onProductTapped, minus
        // the tapped product.
        FnbProductGrid(
            products = products, orderWithItems = orderWithItems, stockTrackingEnabled = stockTrackingEnabled,
            searchQuery = searchQuery, onSearchChange = onSearchChange,
            categories = categories, selectedCategory = selectedCategory, onCategorySelect = onCategorySelect,
            showCategoryTabs = true,
            onProductClick = ProductTapHandler(
                orderWithItems, stockTrackingEnabled, onLoadVariants, onLoadModifiers, editingModifierForItem,
                pendingProductForVariant, selectedProduct, blockedOutOfStockProduct, pendingStockConfirm,
            ),
            modifier = Modifier.fillMaxSize(),
        )
    }
}

/** Whole quantities without decimals, others with up to three: 2.0 → "2", 0.75 → "0.75". */
internal fun formatFnbQty(qty: Double): String =
    if (qty == Math.floor(qty)) qty.toLong().toString() else "%.3f".format(qty).trimEnd('0').trimEnd('.', ',')
