/*
 * Lays out the F&B order screen from the width of the enclosing BoxWithConstraints, using state
 * and callbacks handed in by the caller. At or above FNB_TABLET_BREAKPOINT it draws a row with a
 * category rail, a product grid and an order panel. Below that it draws a two-tab pager whose
 * pages are rendered by FnbOrderPageContent. Product taps and increments run stock checks first. A
 * blocked or doubtful action is recorded in the shared MutableState fields instead of changing the
 * order, and other taps set variant or modifier state before calling a load callback.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.syterix.wipos.db.entities.FnbOrderItem
import com.syterix.wipos.db.relations.FnbOrderWithItems
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.model.UiProduct

import kotlinx.coroutines.launch

// BoxWithConstraints content of the F&B order screen: three panes on wide screens,
// a tabbed pager on narrow ones.
internal class FnbOrderBoxContent(
  private val categories: List<String>,
  private val products: List<UiProduct>,
  private val orderWithItems: FnbOrderWithItems,
  private val stockTrackingEnabled: Boolean,
  private val orderItems: List<FnbOrderItem>,
  private val subtotal: Double,
  private val settings: AppSettings,
  private val taxAmount: Double,
  private val total: Double,
  private val billRemark: String,
  private val onBillRemarkChange: (String) -> Unit,
  private val onDecrement: (FnbOrderItem) -> Unit,
  private val onRemoveItem: (FnbOrderItem) -> Unit,
  private val onFireToKitchen: () -> Unit,
  private val onPrintBill: () -> Unit,
  private val onBill: () -> Unit,
  private val selectedCategory: MutableState<String>,
  private val searchQuery: MutableState<String>,
  private val onLoadVariants: (String) -> Unit,
  private val onLoadModifiers: (String) -> Unit,
  private val editingModifierForItem: MutableState<FnbOrderItem?>,
  private val pendingProductForVariant: MutableState<UiProduct?>,
  private val selectedProduct: MutableState<UiProduct?>,
  private val blockedOutOfStockProduct: MutableState<UiProduct?>,
  private val pendingStockConfirm: MutableState<PendingStockConfirm?>,
  private val onIncrement: (FnbOrderItem) -> Unit,
  private val noteText: MutableState<String>,
  private val editingNoteForItem: MutableState<FnbOrderItem?>,
  private val pendingVariantForItemEdit: MutableState<FnbOrderItem?>,
) {
  /**
   * Called from the BoxWithConstraints content lambda with its scope, so the layout branch is
   * chosen again whenever maxWidth changes on recomposition.
   */
  @Composable
  operator fun invoke(boxScope: BoxWithConstraintsScope) {
    // The breakpoint is inclusive: a width exactly equal to FNB_TABLET_BREAKPOINT gets the
    // three-pane layout.
    if (boxScope.maxWidth >= FNB_TABLET_BREAKPOINT) {
// Tablet: 3-pane layout — category rail | product grid (58%) | order panel (42%).
      Row(modifier = Modifier.fillMaxSize(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // The rail and the grid read and write the same selectedCategory state, so choosing a
        // category in either one updates both.
        FnbCategoryRail(
          categories = categories,
          selected = selectedCategory.value,
          onSelect = { selectedCategory.value = it },
          modifier = Modifier.width(100.dp).fillMaxHeight(),
        )
        // Takes 58% of the width left after the 100.dp rail, and the order panel takes the
        // remaining 42%.
        FnbProductGrid(
          products = products,
          orderWithItems = orderWithItems,
          stockTrackingEnabled = stockTrackingEnabled,
          searchQuery = searchQuery.value,
          onSearchChange = { searchQuery.value = it },
          categories = categories,
          selectedCategory = selectedCategory.value,
          onCategorySelect = { selectedCategory.value = it },
          showCategoryTabs = false,  // rail replaces the tab row on tablet
          onProductClick = { product ->
            if (product.stockBalance <= 0.0
              && product.barcode !in orderWithItems.items.map { it.productBarcode }
              && stockTrackingEnabled) {
              // Blocks adding a product only when stock tracking is on, its stock is zero and it
              // is not already on the order.
              blockedOutOfStockProduct.value = product
            } else if (product.stockBalance <= 0.0
              && product.barcode in orderWithItems.items.map { it.productBarcode }
              && stockTrackingEnabled) {
              // When the product is out of stock but already has a line on the order, the tap is
              // not blocked. It is parked as an AddProduct confirmation in the shared state, and
              // nothing is added here.
              pendingStockConfirm.value = PendingStockConfirm.AddProduct(product)
            } else if (product.hasVariant) {
              // Stores the tapped product before loading its variants, so the variant choice can
              // be tied back to this product.
              pendingProductForVariant.value = product
              // Only the variant load is triggered here; modifiers are not loaded on this path.
              onLoadVariants(product.barcode)
            } else {
              // Cleared so the modifier flow that follows treats the tap as a new line rather than
              // an edit of an existing order item.
              editingModifierForItem.value = null
              // Set before onLoadModifiers so the selected product is already in state when
              // modifier loading is requested.
              selectedProduct.value = product
              onLoadModifiers(product.barcode)
            }
          },
          modifier = Modifier.weight(0.58f).fillMaxHeight(),
        )
        // Edits and increments look up the product by barcode in the products list. If no product
        // matches, the stock checks are skipped and the increment goes straight through.
        FnbOrderPanel(
          items = orderItems,
          subtotal = subtotal,
          taxPercent = settings.taxPercent,
          taxAmount = taxAmount,
          total = total,
          billRemark = billRemark,
          onBillRemarkChange = onBillRemarkChange,
          onIncrement = { item ->
            val product = products.find { it.barcode == item.productBarcode }
            if (stockTrackingEnabled && product != null && product.stockBalance <= 0.0) {
              // Unlike a product tap, an increment on a product with zero or negative stock is
              // always blocked, even though the item is already on the order.
              blockedOutOfStockProduct.value = product
            } else if (stockTrackingEnabled && product != null
              && orderedBaseQty(orderItems, product.barcode) + item.variantQty > product.stockBalance) {
              // Asks when one more would take the product's lines past stock. For example, lines
              // of 2 and 1 with stock 3 ask, while a single line of 2 increments.
              pendingStockConfirm.value = PendingStockConfirm.Increment(item, product)
            } else {
              // Reached when stock tracking is off, the product is not found, or the increment
              // stays within stock.
              onIncrement(item)
            }
          },
          onDecrement = onDecrement,
          onRemove = onRemoveItem,
          onNoteEdit = { item -> editingNoteForItem.value = item; noteText.value = item.note },
          onEdit = { item ->
            val product = products.find { it.barcode == item.productBarcode } ?: return@FnbOrderPanel
            if (product.hasVariant) {
              // Editing a line whose product has variants stores the line itself rather than the
              // product. If the product is missing from the list, the edit does nothing.
              pendingVariantForItemEdit.value = item
              onLoadVariants(product.barcode)
            } else {
              // The product and the line being edited are both set, unlike a fresh product tap, so
              // the modifier flow updates this line instead of adding one.
              selectedProduct.value = product
              editingModifierForItem.value = item
              onLoadModifiers(product.barcode)
            }
          },
          onFire = onFireToKitchen,
          onPrint = onPrintBill,
          onBill = onBill,
          modifier = Modifier.weight(0.42f).fillMaxHeight(),
        )
      }
    } else {
// Phone: tab-based layout with swipe
      val pagerState = rememberPagerState(pageCount = { 2 })
      // Tab clicks are not suspending, so page animation is launched in this composition-bound
      // scope.
      val scope = rememberCoroutineScope()
      Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The selected tab follows pagerState.currentPage, so swiping the pager also moves the tab
        // highlight.
        TabRow(
          selectedTabIndex = pagerState.currentPage,
          tabs = {
            Tab(selected = pagerState.currentPage == 0, onClick = { scope.launch { pagerState.animateScrollToPage(0) } }) {
              // Shows the total of the qty values across all order lines, converted with toInt,
              // rather than the number of lines.
              Text("Order (${orderItems.sumOf { it.qty }.toInt()})")
            }
            Tab(selected = pagerState.currentPage == 1, onClick = { scope.launch { pagerState.animateScrollToPage(1) } }) {
              // Page 1 is the menu and page 0 is the order, matching the page indices
              // FnbOrderPageContent receives.
              Text("Menu")
            }
          }
        )
        // Each page gets the same data and state as the tablet layout, so click handling for the
        // phone layout happens inside FnbOrderPageContent. The search and category values are
        // passed as plain values with setter lambdas rather than as the MutableState objects.
        HorizontalPager(state = pagerState, modifier = Modifier.weight(1f).fillMaxWidth()) { page ->
          FnbOrderPageContent(
            page = page,
            products = products,
            orderWithItems = orderWithItems,
            stockTrackingEnabled = stockTrackingEnabled,
            orderItems = orderItems,
            categories = categories,
            subtotal = subtotal,
            settings = settings,
            taxAmount = taxAmount,
            total = total,
            billRemark = billRemark,
            onBillRemarkChange = onBillRemarkChange,
            onDecrement = onDecrement,
            onRemoveItem = onRemoveItem,
            onFireToKitchen = onFireToKitchen,
            onPrintBill = onPrintBill,
            onBill = onBill,
            searchQuery = searchQuery.value,
            onSearchChange = { searchQuery.value = it },
            selectedCategory = selectedCategory.value,
            onCategorySelect = { selectedCategory.value = it },
            onLoadVariants = onLoadVariants,
            onLoadModifiers = onLoadModifiers,
            editingModifierForItem = editingModifierForItem,
            pendingProductForVariant = pendingProductForVariant,
            selectedProduct = selectedProduct,
            blockedOutOfStockProduct = blockedOutOfStockProduct,
            pendingStockConfirm = pendingStockConfirm,
            onIncrement = onIncrement,
            noteText = noteText,
            editingNoteForItem = editingNoteForItem,
            pendingVariantForItemEdit = pendingVariantForItemEdit,
          )
        }
      }
    }
  }
}
