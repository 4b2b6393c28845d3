/*
 * Renders one page of the phone POS pager and picks the product feed or the cart by page index.
 * The constructor takes the bill totals, lists and callbacks the caller already holds, and passes
 * most of them unchanged to ProductFeedPanel or CartPanel. The MutableState holders belong to the
 * caller. This class only writes into them, turning taps into state such as a pending package, an
 * item being edited or a dialog flag, which the caller reads back. Apart from those holders, every
 * value is fixed when the instance is built, so fresh totals or lists need a new instance.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.syterix.wipos.db.entities.Customer
import com.syterix.wipos.db.entities.CustomerTag
import com.syterix.wipos.db.entities.DiscountRule
import com.syterix.wipos.db.entities.Employee
import com.syterix.wipos.model.CartItem
import com.syterix.wipos.model.HeldBill
import com.syterix.wipos.model.UiPackage
import com.syterix.wipos.model.UiProduct
import com.syterix.wipos.sync.PosSyncInfo

/**
 * Every input is a private val, so the class keeps no state of its own beyond references to the
 * caller's holders. Plain values such as subtotal, taxAmount and total arrive already computed and
 * are shown here without being recalculated. The MutableState parameters should stay the same
 * objects while the page is composed. The unkeyed remember calls in invoke capture them on first
 * composition and keep writing to those same objects afterwards.
 */
internal class PosScreenPageContent(
    private val products: List<UiProduct>,
    private val onProductClickIntercepted: (UiProduct) -> Unit,
    private val isGridViewState: MutableState<Boolean>,
    private val onGridViewChange: (Boolean) -> Unit,
    private val cartQtyMap: Map<String, Double>,
    private val syncInfo: PosSyncInfo,
    private val onSyncClick: () -> Unit,
    private val checkoutLink: CheckoutLinkStatus?,
    private val onNavigateBack: (() -> Unit)?,
    private val stockTrackingEnabled: Boolean,
    private val packages: List<UiPackage>,
    private val cartItems: List<CartItem>,
    private val subtotal: Double,
    private val discountAmount: Double,
    private val discountDesc: String,
    private val taxPercent: Double,
    private val taxAmount: Double,
    private val total: Double,
    private val billRemark: String,
    private val onBillRemarkChange: (String) -> Unit,
    private val customerName: String,
    private val customerPhone: String,
    private val customerSearchResults: List<Customer>,
    private val onCustomerSearch: (String) -> Unit,
    private val onSelectCustomer: (Customer) -> Unit,
    private val onAddCustomer: (String, String, String, Set<String>) -> Unit,
    private val onClearCustomer: () -> Unit,
    private val customerLocked: Boolean,
    private val onCustomerLocked: () -> Unit,
    private val serviceEnabled: Boolean,
    private val employees: List<Employee>,
    private val primaryEmployeeId: String,
    private val onAssignStaffToBill: (String) -> Unit,
    private val onAssignStaffToLine: (String, String) -> Unit,
    private val discountRules: List<DiscountRule>,
    private val customerTagIds: Set<String>,
    private val tagNameById: Map<String, String>,
    private val onApplyDiscountRule: (DiscountRule) -> Unit,
    private val allCustomerTags: List<CustomerTag>,
    private val onRemovePackageGroup: (String) -> Unit,
    private val onUpdatePackageQty: (String, Double) -> Unit,
    private val onRemoveCartItem: (String) -> Unit,
    private val onRemoveItemDiscount: (String) -> Unit,
    private val heldBills: List<HeldBill>,
    private val onHoldBill: (String, String) -> Unit,
    private val onBillDiscount: (Double, String) -> Unit,
    private val onRecallBill: (HeldBill) -> Unit,
    private val onDeleteHeldBill: (Long) -> Unit,
    private val onClearBill: () -> Unit,
    private val onCloseCounter: () -> Unit,
    private val onAddManualItem: (String, Double) -> Unit,
    private val showAddOnsButton: Boolean,
    private val onAddOnsClick: () -> Unit,
    private val onRefundClick: () -> Unit,
    private val onPayAction: () -> Unit,
    private val checkoutLocked: Boolean,
    private val mainLinkDown: Boolean,
    private val odsPreparingCount: Int,
    private val searchQueryState: MutableState<String>,
    private val selectedCatState: MutableState<String>,
    private val pendingPackageState: MutableState<UiPackage?>,
    private val feedTabState: MutableState<ProductFeedTab>,
    private val editingItemState: MutableState<CartItem?>,
    private val showCashMovementDialogState: MutableState<Boolean>,
    private val showOdsPreparingSheetState: MutableState<Boolean>
) {
    // Takes the pager's scope and page index. The scope is never read, and the index alone picks
    // the panel. With PagerPageCount returning 2, the pager asks for pages 0 and 1, so page 1 is
    // the cart. Any other nonzero index, including a negative one, also lands on the cart. Each
    // branch fills its whole page through Modifier.fillMaxSize, and each lambda built here is
    // remembered, so the panels get the same callback object across recompositions.
    @Composable
    operator fun invoke(scope: PagerScope, page: Int) {
        // Page 0 shows the product feed, any other page shows the cart.
        if (page == 0) {
            // Search, category, feed tab and package choice are stored in the caller's holders
            // rather than inside this page, so they survive the page leaving composition. A
            // package click only records pendingPackageState and adds nothing to the cart here.
            // The phone layout always takes the category dropdown.
            ProductFeedPanel(
                products = products,
                onProductClick = onProductClickIntercepted,
                searchQuery = searchQueryState.value,
                onSearchQueryChange = remember { { query: String -> searchQueryState.value = query } },
                selectedCat = selectedCatState.value,
                onCategorySelected = remember { { category: String -> selectedCatState.value = category } },
                useDropdownCategory = true,
                isGridView = isGridViewState.value,
                onIsGridViewChange = remember(isGridViewState, onGridViewChange) {
                    { gridView: Boolean ->
                        isGridViewState.value = gridView
                        // The local holder is updated first, so the page shows the new layout
                        // through isGridViewState, and then the caller's callback gets the same
                        // value. For example, switching to list view sets the holder to false and
                        // then calls onGridViewChange(false). Unlike the other remembered lambdas,
                        // this one is keyed on both the holder and the callback, so passing a
                        // different onGridViewChange rebuilds it instead of keeping the first one.
                        onGridViewChange(gridView)
                    }
                },
                cartQtyMap = cartQtyMap,
                syncInfo = syncInfo,
                onSyncClick = onSyncClick,
                checkoutLink = checkoutLink,
                onNavigateBack = onNavigateBack,
                stockTrackingEnabled = stockTrackingEnabled,
                packages = packages,
                onPackageClick = remember { { pkg: UiPackage -> pendingPackageState.value = pkg } },
                feedTab = feedTabState.value,
                onFeedTabChange = remember { { tab: ProductFeedTab -> feedTabState.value = tab } },
                modifier = Modifier.fillMaxSize(),
            )
        } else {
            // The cart branch passes the totals, customer, staff, discount and held-bill data
            // straight to CartPanel. Three callbacks are handled here rather than by the caller:
            // onEditItem stores the tapped CartItem in editingItemState, onCashMovement sets
            // showCashMovementDialogState to true, and onOdsPreparingClick sets
            // showOdsPreparingSheetState to true. Nothing in this class reads these holders back
            // or resets them to null or false. Closing the editor or either sheet has to clear
            // them elsewhere, or a second tap would write the same value and change nothing.
            CartPanel(
                cartItems = cartItems,
                subtotal = subtotal,
                discountAmount = discountAmount,
                discountDesc = discountDesc,
                taxPercent = taxPercent,
                taxAmount = taxAmount,
                total = total,
                billRemark = billRemark,
                onBillRemarkChange = onBillRemarkChange,
                customerName = customerName,
                customerPhone = customerPhone,
                customerSearchResults = customerSearchResults,
                onCustomerSearch = onCustomerSearch,
                onSelectCustomer = onSelectCustomer,
                onAddCustomer = onAddCustomer,
                onClearCustomer = onClearCustomer,
                customerLocked = customerLocked,
                onCustomerLocked = onCustomerLocked,
                serviceEnabled = serviceEnabled,
                employees = employees,
                primaryEmployeeId = primaryEmployeeId,
                onAssignStaffToBill = onAssignStaffToBill,
                onAssignStaffToLine = onAssignStaffToLine,
                discountRules = discountRules,
                customerTagIds = customerTagIds,
                tagNameById = tagNameById,
                onApplyDiscountRule = onApplyDiscountRule,
                allCustomerTags = allCustomerTags,
                onEditItem = remember { { item: CartItem -> editingItemState.value = item } },
                onRemovePackageGroup = onRemovePackageGroup,
                onUpdatePackageQty = onUpdatePackageQty,
                onRemoveCartItem = onRemoveCartItem,
                onRemoveItemDiscount = onRemoveItemDiscount,
                heldBills = heldBills,
                onHoldBill = onHoldBill,
                onBillDiscount = onBillDiscount,
                onRecallBill = onRecallBill,
                onDeleteHeldBill = onDeleteHeldBill,
                onClearBill = onClearBill,
                onCloseCounter = onCloseCounter,
                onCashMovement = remember { { showCashMovementDialogState.value = true } },
                onAddManualItem = onAddManualItem,
                showAddOnsButton = showAddOnsButton,
                onAddOnsClick = onAddOnsClick,
                onRefundClick = onRefundClick,
                onPayAction = onPayAction,
                checkoutLocked = checkoutLocked,
                mainLinkDown = mainLinkDown,
                odsPreparingCount = odsPreparingCount,
                onOdsPreparingClick = remember { { showOdsPreparingSheetState.value = true } },
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}
