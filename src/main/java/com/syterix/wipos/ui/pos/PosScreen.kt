/*
 * Runs the sale screen. It keeps the local UI state (search, category, feed tab, grid toggle and
 * which dialog is open) and hands everything else up through callbacks to a caller that owns the
 * cart. Every product tap goes through one interceptor: weighed goods go to a weight dialog,
 * sold-out tracked goods are blocked, and the rest go to onAddToCart. The screen width chooses
 * between a two-page pager built by PosScreenPageContent and a side-by-side feed and cart. Both
 * layouts write into the same state holders, and the dialogs below read those holders, so a dialog
 * opens the same way from either layout.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.syterix.wipos.db.entities.AdditionalCharge
import com.syterix.wipos.db.entities.Customer
import com.syterix.wipos.db.entities.CustomerTag
import com.syterix.wipos.db.entities.DiscountRule
import com.syterix.wipos.db.entities.Employee
import com.syterix.wipos.db.entities.OdsOrder
import com.syterix.wipos.db.relations.AdditionalChargeGroupWithCharges
import com.syterix.wipos.model.CartItem
import com.syterix.wipos.model.HeldBill
import com.syterix.wipos.model.PaymentLine
import com.syterix.wipos.model.ReceiptSnapshot
import com.syterix.wipos.model.UiPackage
import com.syterix.wipos.model.UiPackageOption
import com.syterix.wipos.model.UiProduct
import com.syterix.wipos.model.UiProductVariant
import com.syterix.wipos.model.stockUntracked
import com.syterix.wipos.sync.PosSyncInfo
import com.syterix.wipos.ui.HideSystemBars
import com.syterix.wipos.db.entities.Modifier as ProductModifier

/** Below this width the feed and the cart are two pages of a pager; above, side by side. */
private const val TABLET_MIN_WIDTH_DP = 600

/**
 * The checkout: the product feed and the cart (one pager on a phone, side by side on a tablet),
 * with the dialogs a sale goes through (item edit, weight, variant, package option, out of stock,
 * cash movement, payment, preparing orders). The parameters after [onMarkOrderReady] are the
 * wiring MainScreenContent does not pass yet; their defaults keep the older paths working.
 */
@Composable
fun PosScreen(
    products: List<UiProduct>,
    packages: List<UiPackage>,
    onAddToCart: (UiProduct) -> Unit,
    onRemoveFromCart: (String) -> Unit,
    onQuantityChanged: (String, Double) -> Unit,
    cartItems: List<CartItem>,
    subtotal: Double,
    discountAmount: Double,
    discountDescription: String,
    taxPercent: Double,
    taxAmount: Double,
    total: Double,
    myKasihEnabled: Boolean,
    hitPayApiKey: String,
    hitPaySandbox: Boolean,
    billRemark: String,
    onSetBillRemark: (String) -> Unit,
    customerName: String,
    customerPhone: String,
    customerSearchResults: List<Customer>,
    onSearchCustomers: (String) -> Unit,
    onSelectCustomer: (Customer) -> Unit,
    onQuickAddCustomer: (name: String, phone: String) -> Unit,
    onClearCustomer: () -> Unit,
    customerAddonLocked: Boolean,
    onCustomerAddonLocked: () -> Unit,
    serviceAddonEnabled: Boolean,
    employees: List<Employee>,
    selectedEmployeeId: String?,
    onSelectEmployee: (String?) -> Unit,
    onSetItemEmployee: (String, String?) -> Unit,
    discountRules: List<DiscountRule>,
    customerTagIds: Set<String>,
    tagNameById: Map<String, String>,
    onApplyDiscountRule: (DiscountRule) -> Unit,
    allTags: List<CustomerTag>,
    onAddWithPrice: (UiProduct, Double) -> Unit,
    onLoadItemCharges: (String) -> Unit,
    onAddItemWithCharges: (UiProduct, UiProductVariant?, List<ProductModifier>, List<AdditionalCharge>, Double, Double, String, String?, Boolean) -> Unit,
    onVoidItem: (String) -> Unit,
    chargeGroupsForItem: List<AdditionalChargeGroupWithCharges>,
    onToggleCharge: (String, Long) -> Unit,
    onDismissCharges: () -> Unit,
    adminPasscode: String,
    allowPriceOverride: Boolean,
    heldBills: List<HeldBill>,
    onHold: (name: String, note: String) -> Unit,
    onApplyManualDiscount: (amount: Double, reason: String) -> Unit,
    onResume: (HeldBill) -> Unit,
    onDeleteHeldBill: (Long) -> Unit,
    onClearCart: () -> Unit,
    onCloseCounter: () -> Unit,
    onPayOut: (category: String, amount: Double, reason: String) -> Unit,
    onOpenDrawer: () -> Unit,
    onCheckout: (List<PaymentLine>) -> Unit,
    onRefundClick: () -> Unit,
    onReprint: (ReceiptSnapshot) -> Unit,
    checkoutLocked: Boolean,
    mainLinkDown: Boolean,
    onUnlockCheckout: () -> Unit,
    posGridView: Boolean,
    onGridViewChange: (Boolean) -> Unit,
    syncInfo: PosSyncInfo,
    onSyncNow: () -> Unit,
    linkStatus: CheckoutLinkStatus?,
    fnbEnabled: Boolean,
    onOpenAddOns: () -> Unit,
    pendingVariantProduct: UiProduct?,
    pendingVariantList: List<UiProductVariant>,
    onSelectVariant: (UiProductVariant) -> Unit,
    onDismissVariant: () -> Unit,
    isPremium: Boolean,
    premiumFeatures: Boolean,
    clearSearchTick: Int,
    activeOrdersCount: Int,
    activeOrders: List<OdsOrder>,
    onMarkOrderReady: (Long) -> Unit,
    /** The item editor's result: (lineId, qty, discount, discount %, reason, price, charge ids, names, charge total). */
    onUpdateCartItem: ((String, Double, Double, Double, String, Double?, Set<Long>, String, Double) -> Unit)? = null,
    onRemoveItemDiscount: (String) -> Unit = {},
    onRemovePackageGroup: (String) -> Unit = {},
    onUpdatePackageQty: (String, Double) -> Unit = { _, _ -> },
    onAddManualItem: (String, Double) -> Unit = PosScreenNoOpStringDouble,
    onAddPackageOptionToCart: (UiPackage, UiPackageOption) -> Unit = { _, _ -> },
    /** A weighed product and its weight; without it the line is added at the weighed price. */
    onAddWeighedToCart: (UiProduct, Double) -> Unit = { p, w -> onAddWithPrice(p, w * p.price) },
    onNavigateBack: (() -> Unit)? = null,
    stockTrackingEnabled: Boolean = true,
    modifier: Modifier = Modifier,
) {
    // Seeded once from posGridView. Because remember has no key, later changes to posGridView do
    // not reset it, so a toggle writes both this state and onGridViewChange.
    val isGridView = remember { mutableStateOf(posGridView) }
    val searchQuery = remember { mutableStateOf("") }
    val selectedCat = remember { mutableStateOf(ALL_CATEGORIES) }
    val feedTab = remember { mutableStateOf(ProductFeedTab.PRODUCTS) }
    // These nullable holders double as dialog switches: a non-null value shows its dialog below,
    // and setting it back to null closes it. The boolean flags that follow do the same for dialogs
    // that need no subject.
    val pendingPackage = remember { mutableStateOf<UiPackage?>(null) }
    val editingItem = remember { mutableStateOf<CartItem?>(null) }
    val blockedOutOfStockProduct = remember { mutableStateOf<UiProduct?>(null) }
    val weightProduct = remember { mutableStateOf<UiProduct?>(null) }
    val showCashMovementDialog = remember { mutableStateOf(false) }
    val showOdsPreparingSheet = remember { mutableStateOf(false) }
    val showPayment = remember { mutableStateOf(false) }

    // A sale finished elsewhere (the view model's clearSearch) empties the search field.
    LaunchedEffect(clearSearchTick) { if (clearSearchTick > 0) searchQuery.value = "" }

    // Units of each barcode already in the cart, summed over every line with that barcode as qty ×
    // variantQty. For example, lines of qty 2 × 1 and qty 1 × 6 give 8. It is keyed on cartItems,
    // so it is rebuilt whenever the cart list changes, and it feeds both the stock check below and
    // the feed.
    val cartQtyMap = remember(cartItems) {
        cartItems.groupBy { it.barcode }.mapValues { (_, lines) -> lines.sumOf { it.qty * it.variantQty } }
    }
    // Weighed items ask for their weight; a tracked item with nothing left to sell and no
    // backorder is refused; the rest go to the view model, which opens the variant picker itself.
    val onProductClickIntercepted: (UiProduct) -> Unit = { p ->
        when {
            // Selling by weight is tested first, so a weighed product never reaches the stock
            // check here.
            p.sellByWeight -> weightProduct.value = p
            // Stock left is the balance minus what the cart already holds. With a balance of 3 and
            // 3 in the cart, 3 − 3 = 0 ≤ 0 and the tap is refused; a product absent from the map
            // counts as 0 in the cart. Turning stock tracking off, an untracked product, or
            // backorders each skip the check.
            stockTrackingEnabled && !p.stockUntracked && !p.backorderEnabled &&
                p.stockBalance - (cartQtyMap[p.barcode] ?: 0.0) <= 0.0 -> blockedOutOfStockProduct.value = p
            else -> onAddToCart(p)
        }
    }
    // While checkout is locked, the pay button asks for the unlock instead of opening the payment
    // dialog. The dialog opens only when checkoutLocked is false at the moment of the tap.
    val onPayAction = { if (checkoutLocked) onUnlockCheckout() else showPayment.value = true }
    // Adapts the panels' four-argument add-customer callback to the two-argument one; the third
    // and fourth arguments are dropped.
    val onAddCustomer = { name: String, phone: String, _: String, _: Set<String> -> onQuickAddCustomer(name, phone) }
    // A blank id reaches onSelectEmployee as null, not as an empty id. This is the reverse of
    // passing a null selectedEmployeeId down as "", and the per-line mapping below works the same
    // way.
    val onAssignStaffToBill = { id: String -> onSelectEmployee(id.ifBlank { null }) }
    val onAssignStaffToLine = { lineId: String, id: String -> onSetItemEmployee(lineId, id.ifBlank { null }) }
    // Decided from the current configuration width, so a width change recomposes into the other
    // layout. A 411 dp screen is under 600 and gets the pager; an 800 dp one gets the row.
    val isMobile = LocalConfiguration.current.screenWidthDp < TABLET_MIN_WIDTH_DP

    if (isMobile) {
        // The MutableState objects themselves are handed over, not their values, so the pages read
        // and write the same search, category, tab and dialog flags that the dialogs below
        // observe. The arguments are positional, so their order must match PosScreenPageContent's
        // parameters.
        val pageContent = PosScreenPageContent(
            products, onProductClickIntercepted, isGridView, onGridViewChange, cartQtyMap, syncInfo, onSyncNow,
            linkStatus, onNavigateBack, stockTrackingEnabled, packages, cartItems, subtotal, discountAmount,
            discountDescription, taxPercent, taxAmount, total, billRemark, onSetBillRemark, customerName, customerPhone,
            customerSearchResults, onSearchCustomers, onSelectCustomer, onAddCustomer, onClearCustomer,
            customerAddonLocked, onCustomerAddonLocked, serviceAddonEnabled, employees, selectedEmployeeId ?: "",
            onAssignStaffToBill, onAssignStaffToLine, discountRules, customerTagIds, tagNameById, onApplyDiscountRule,
            allTags, onRemovePackageGroup, onUpdatePackageQty, onRemoveFromCart, onRemoveItemDiscount, heldBills,
            onHold, onApplyManualDiscount, onResume, onDeleteHeldBill, onClearCart, onCloseCounter, onAddManualItem,
            fnbEnabled, onOpenAddOns, onRefundClick, onPayAction, checkoutLocked, mainLinkDown, activeOrdersCount,
            searchQuery, selectedCat, pendingPackage, feedTab, editingItem, showCashMovementDialog, showOdsPreparingSheet,
        )
        // Each page index is passed to the built content with the pager's scope as receiver; the
        // number of pages comes from PagerPageCount.
        HorizontalPager(state = rememberPagerState(pageCount = PagerPageCount), modifier = modifier.fillMaxSize()) { page ->
            pageContent(this, page)
        }
    } else {
        // Feed and cart split the width by weight 1.4 to 1, so the feed takes 1.4 / 2.4 ≈ 58 % of
        // the row.
        Row(modifier.fillMaxSize()) {
            // Grid changes here update the local toggle and also report to onGridViewChange.
            // Search, category, tab and package taps touch only local state.
            ProductFeedPanel(
                products = products,
                onProductClick = onProductClickIntercepted,
                searchQuery = searchQuery.value,
                onSearchQueryChange = { searchQuery.value = it },
                selectedCat = selectedCat.value,
                onCategorySelected = { selectedCat.value = it },
                isGridView = isGridView.value,
                onIsGridViewChange = { isGridView.value = it; onGridViewChange(it) },
                cartQtyMap = cartQtyMap,
                syncInfo = syncInfo,
                onSyncClick = onSyncNow,
                checkoutLink = linkStatus,
                onNavigateBack = onNavigateBack,
                stockTrackingEnabled = stockTrackingEnabled,
                packages = packages,
                onPackageClick = { pendingPackage.value = it },
                feedTab = feedTab.value,
                onFeedTabChange = { feedTab.value = it },
                modifier = Modifier.weight(1.4f).fillMaxHeight(),
            )
            VerticalDivider()
            // Editing a line, cash movement and the preparing-orders button only set state here;
            // each of those opens its dialog further down, not inside the panel.
            CartPanel(
                cartItems = cartItems, subtotal = subtotal, discountAmount = discountAmount, discountDesc = discountDescription,
                taxPercent = taxPercent, taxAmount = taxAmount, total = total,
                billRemark = billRemark, onBillRemarkChange = onSetBillRemark,
                customerName = customerName, customerPhone = customerPhone, customerSearchResults = customerSearchResults,
                onCustomerSearch = onSearchCustomers, onSelectCustomer = onSelectCustomer, onAddCustomer = onAddCustomer,
                onClearCustomer = onClearCustomer, customerLocked = customerAddonLocked, onCustomerLocked = onCustomerAddonLocked,
                serviceEnabled = serviceAddonEnabled, employees = employees, primaryEmployeeId = selectedEmployeeId ?: "",
                onAssignStaffToBill = onAssignStaffToBill, onAssignStaffToLine = onAssignStaffToLine,
                discountRules = discountRules, customerTagIds = customerTagIds, tagNameById = tagNameById,
                onApplyDiscountRule = onApplyDiscountRule, allCustomerTags = allTags,
                onEditItem = { editingItem.value = it }, onRemovePackageGroup = onRemovePackageGroup,
                onUpdatePackageQty = onUpdatePackageQty, onRemoveCartItem = onRemoveFromCart, onRemoveItemDiscount = onRemoveItemDiscount,
                heldBills = heldBills, onHoldBill = onHold, onBillDiscount = onApplyManualDiscount, onRecallBill = onResume,
                onDeleteHeldBill = onDeleteHeldBill, onClearBill = onClearCart, onCloseCounter = onCloseCounter,
                onCashMovement = { showCashMovementDialog.value = true }, onAddManualItem = onAddManualItem,
                showAddOnsButton = fnbEnabled, onAddOnsClick = onOpenAddOns, onRefundClick = onRefundClick, onPayAction = onPayAction,
                checkoutLocked = checkoutLocked, mainLinkDown = mainLinkDown, odsPreparingCount = activeOrdersCount,
                onOdsPreparingClick = { showOdsPreparingSheet.value = true },
                modifier = Modifier.weight(1f).fillMaxHeight(),
            )
        }
    }

    // ── Dialogs ───────────────────────────────────────────────────────────────
    editingItem.value?.let { item ->
        val product = products.firstOrNull { it.barcode == item.barcode }
        // Keyed on the line id, so charge groups for the line's barcode are requested each time a
        // line's editor opens. They arrive through chargeGroupsForItem, and onDismissCharges is
        // called when the editor closes.
        LaunchedEffect(item.lineId) { onLoadItemCharges(item.barcode) }
        // With stock tracking off, the editor gets no balance. When no product matches the
        // barcode, backorder and untracked both default to true, the permissive pair.
        ItemEditDialog(
            item = item,
            stockBalance = product?.stockBalance?.takeIf { stockTrackingEnabled },
            backorderEnabled = product?.backorderEnabled ?: true,
            stockUntracked = product?.stockUntracked ?: true,
            adminPasscode = adminPasscode,
            canOverridePrice = allowPriceOverride,
            chargeGroups = chargeGroupsForItem,
            onDismiss = { editingItem.value = null; onDismissCharges() },
            onApply = { qty, discount, discountPercent, desc, unitPrice, chargeIds, _, _ ->
                if (onUpdateCartItem == null) onQuantityChanged(item.lineId, qty)
                else {
                    // Unchanged charges keep the line's names and total (modifiers and notes live there too).
                    val picked = chargeGroupsForItem.flatMap { it.charges }.filter { it.chargeId in chargeIds }
                    // When onUpdateCartItem is null, only the quantity reaches the caller and the
                    // other edits are dropped. Otherwise the charge sets are compared as sets,
                    // which ignores order, so ticking a charge off and on again still counts as
                    // unchanged.
                    val same = chargeIds == item.additionalChargeIds
                    // For a changed set, the names are the picked charges joined by ", " and the
                    // total adds up each charge. PERCENT charges take that share of the new unit
                    // price, and others add their value. At a unit price of 20, a 10 PERCENT
                    // charge and a 1.5 charge give 2.0 + 1.5 = 3.5. Picked ids missing from the
                    // loaded groups add neither a name nor an amount.
                    onUpdateCartItem(
                        item.lineId, qty, discount, discountPercent, desc, unitPrice, chargeIds,
                        if (same) item.additionalChargeNames else picked.joinToString(", ") { it.name },
                        if (same) item.additionalChargeTotal
                        else picked.sumOf { if (it.valueType == "PERCENT") unitPrice * it.value / 100.0 else it.value },
                    )
                }
            },
            onRemove = { onRemoveFromCart(item.lineId) },
        )
    }
    // The weight text is remembered per product, so a different product starts empty, and text
    // that does not parse counts as 0.0. The live line total is weight × price, so 0.75 at 12.00
    // previews 9.00.
    weightProduct.value?.let { product ->
        val weightText = remember(product) { mutableStateOf("") }
        val requester = remember { FocusRequester() }
        val weight = weightText.value.toDoubleOrNull() ?: 0.0
        // Closing just clears weightProduct, which removes this whole block. Confirming adds the
        // weighed line first, then closes.
        val close = { weightProduct.value = null }
        Dialog(onDismissRequest = close) {
            // A Compose Dialog has its own window, so the system bars are hidden again inside it.
            HideSystemBars()
            Surface(shape = RoundedCornerShape(16.dp), modifier = Modifier.widthIn(max = 480.dp)) {
                WeightInputDialogBody(
                    product = product, weight = weight,
                    onConfirm = { w -> onAddWeighedToCart(product, w); close() },
                    requester = requester, weightText = weightText,
                    lineTotal = weight * product.price, onDismiss = close,
                )
            }
        }
        // Focus is requested after composition, once per product, so the field holding the
        // requester takes typing right away. Any exception from requestFocus, such as when the
        // requester is not attached yet, is swallowed by runCatching.
        LaunchedEffect(product) { runCatching { requester.requestFocus() } }
    }
    // Unlike the other dialogs, the variant picker is driven by the caller's pendingVariantProduct
    // and pendingVariantList, so it shows and closes only through caller state.
    pendingVariantProduct?.let { product ->
        Dialog(onDismissRequest = onDismissVariant) {
            HideSystemBars()
            Surface(shape = RoundedCornerShape(16.dp), modifier = Modifier.widthIn(max = 480.dp)) {
                VariantPickerDialogContent(pendingVariantList, product.displayName, onSelectVariant, onDismissVariant)
            }
        }
    }
    // Picking passes the package and the option to onAddPackageOptionToCart; pendingPackage is
    // cleared only by onDismiss.
    pendingPackage.value?.let { pkg ->
        PackageOptionPickerDialog(pkg, onPick = { onAddPackageOptionToCart(pkg, it) }, onDismiss = { pendingPackage.value = null })
    }
    // Shown for a tap the stock check refused; nothing is added to the cart. The same dismiss
    // action serves both a tap outside and OK.
    blockedOutOfStockProduct.value?.let { product ->
        val dismiss = ClearBlockedOutOfStockProduct(blockedOutOfStockProduct)
        AlertDialog(
            onDismissRequest = dismiss,
            title = { Text("Out of stock") },
            text = { Text("${product.displayName} has no stock left and backorders are off.") },
            confirmButton = { TextButton(onClick = dismiss) { Text("OK") } },
        )
    }
    // Confirm records the movement through onPayOut, then closes. Opening the drawer leaves the
    // dialog up.
    if (showCashMovementDialog.value) {
        CashMovementDialog(
            onConfirm = { type, amount, reason -> onPayOut(type, amount, reason); showCashMovementDialog.value = false },
            onOpenDrawer = onOpenDrawer,
            onDismiss = { showCashMovementDialog.value = false },
        )
    }
    // The flag is cleared before onCheckout runs with the payment lines, so the dialog is gone
    // whatever checkout does next. total is read on each recomposition, so the dialog always sees
    // the current amount.
    if (showPayment.value) {
        PaymentDialog(
            total = total,
            myKasihEnabled = myKasihEnabled,
            hitPayApiKey = hitPayApiKey,
            hitPaySandbox = hitPaySandbox,
            onConfirm = { lines -> showPayment.value = false; onCheckout(lines) },
            onDismiss = { showPayment.value = false },
        )
    }
    // The flag is cleared only by onDismiss; marking an order ready goes straight to
    // onMarkOrderReady.
    if (showOdsPreparingSheet.value) {
        OdsPreparingSheet(activeOrders, onMarkOrderReady, onDismiss = { showOdsPreparingSheet.value = false })
    }
}
