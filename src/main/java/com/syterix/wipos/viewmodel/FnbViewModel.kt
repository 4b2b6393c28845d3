/*
 * Holds the dine-in and takeaway state in one MutableStateFlow of FnbUiState and exposes
 * repository data as StateFlows cached by stateIn. Among these is the current order, which follows
 * currentOrderId through flatMapLatest. Screen actions launch coroutines on viewModelScope that
 * write through WiPosRepository, then update the UI state or push the changed rows to the cloud.
 * An order starts in tapTable, openOrResumeOrder or startTakeaway, which set the selected table
 * and order ids, and ends in checkout or voidOrder; checkout needs both ids set and the current
 * order loaded. Catalogue sync at construction pulls cloud modifier groups, modifiers, links and
 * tables, then pushes local unsynced rows.
 */
package com.syterix.wipos.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.syterix.wipos.db.entities.AdditionalCharge
import com.syterix.wipos.db.entities.FnbOrder
import com.syterix.wipos.db.entities.FnbOrderItem
import com.syterix.wipos.db.entities.FnbTable
import com.syterix.wipos.db.entities.Modifier
import com.syterix.wipos.db.entities.ModifierGroup
import com.syterix.wipos.db.entities.ProductModifierGroup
import com.syterix.wipos.db.entities.ProductVariant
import com.syterix.wipos.db.entities.SalesItem
import com.syterix.wipos.db.entities.SalesMaster
import com.syterix.wipos.db.entities.SalesPayment
import com.syterix.wipos.db.relations.AdditionalChargeGroupWithCharges
import com.syterix.wipos.db.relations.FnbOrderWithItems
import com.syterix.wipos.db.relations.FnbTableWithOrders
import com.syterix.wipos.db.relations.ModifierGroupWithModifiers
import com.syterix.wipos.model.PaymentLine
import com.syterix.wipos.model.ReceiptItem
import com.syterix.wipos.model.ReceiptSnapshot
import com.syterix.wipos.model.UiProduct
import com.syterix.wipos.ods.OdsOrders
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.PushSaleBlock
import com.syterix.wipos.supabase.SupabaseSync
import com.syterix.wipos.supabase.deleteFnbTableRecord
import com.syterix.wipos.supabase.deleteModifierGroupRecord
import com.syterix.wipos.supabase.deleteModifierRecord
import com.syterix.wipos.supabase.fetchCloudModifierGroups
import com.syterix.wipos.supabase.fetchCloudModifiers
import com.syterix.wipos.supabase.fetchCloudProductModifierLinks
import com.syterix.wipos.supabase.pushFnbOrder
import com.syterix.wipos.supabase.pushFnbTables
import com.syterix.wipos.supabase.pushModifierGroups
import com.syterix.wipos.supabase.pushModifiers
import com.syterix.wipos.supabase.pushProductModifierLinks
import com.syterix.wipos.util.AppLogger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * View model for the F&B screens: the shared UI state and the flows exposed to them, the table
 * and order actions, checkout of an open order into a recorded sale and receipt, table and
 * modifier setup, and the catalogue's sync with the cloud.
 */
class FnbViewModel(
    application: Application,
    internal val repository: WiPosRepository
) : AndroidViewModel(application) {

    private companion object {
        const val TAG = "FnbViewModel"
    }

    /**
     * syncFnbCatalogWithCloud catches its own exceptions, so a failed startup sync is only logged
     * and does not reach the view model's scope.
     */
    init {
        // Sync F&B catalog with cloud on startup so tables and products are populated
        viewModelScope.launch {
            syncFnbCatalogWithCloud()
        }
    }

    /**
     * Single source of UI state; every change goes through update with a copy, so coroutines
     * changing different fields at the same time do not overwrite each other's writes.
     */
    internal val _uiState = MutableStateFlow(FnbUiState())
    val uiState: StateFlow<FnbUiState> = _uiState.asStateFlow()

    /** All active products. */
    val products: StateFlow<List<UiProduct>> = repository.observeAllActiveProducts()
        .map { list ->
            list.map { p ->
                UiProduct(
                    barcode = p.barcode, displayName = p.productName, price = p.sellingPrice,
                    stockBalance = p.stockBalance, unit = p.unit, category = p.category,
                    description = p.description, backorderEnabled = p.backorderEnabled,
                    cost = p.itemCost, lowStockAlert = p.lowStockAlert, sellByWeight = p.sellByWeight,
                    hasVariant = p.hasVariant, imageUrl = p.imageUrl, useScaleBarcode = p.useScaleBarcode,
                )
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** Tables with their orders. */
    val tables: StateFlow<List<FnbTableWithOrders>> = repository.observeTablesWithOrders()
        .map { list -> list.sortedBy { it.table.tableId } }
        .catch { emit(emptyList()) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** Current order with items for the selected table. */
    @OptIn(ExperimentalCoroutinesApi::class)
    val currentOrderWithItems: StateFlow<FnbOrderWithItems?> =
        _uiState.map { it.currentOrderId }
            .flatMapLatest { orderId ->
                if (orderId != null) repository.getFnbOrderWithItems(orderId)
                else flowOf(null)
            }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    // Modifier groups for the currently selected product (loaded on demand)
    private val _modifiersForProduct = MutableStateFlow<List<ModifierGroupWithModifiers>>(emptyList())
    /**
     * Stays empty until loadModifiersForProduct finishes, and returns to empty on
     * clearModifiersForProduct.
     */
    val modifiersForProduct: StateFlow<List<ModifierGroupWithModifiers>> = _modifiersForProduct.asStateFlow()

    // Additional charge groups linked to the currently selected product (cargos adicionales)
    private val _chargeGroupsForProduct = MutableStateFlow<List<AdditionalChargeGroupWithCharges>>(emptyList())
    val chargeGroupsForProduct: StateFlow<List<AdditionalChargeGroupWithCharges>> =
        _chargeGroupsForProduct.asStateFlow()

    // Bumped after each modifier/charge load resolves
    private val _modifiersLoadVersion = MutableStateFlow(0)
    /**
     * A StateFlow drops a value equal to its current one, so loading an empty list after an empty
     * list emits nothing. This counter changes on every load or clear, so the UI can tell that a
     * load has finished; it goes from 4 to 5 even when the product opened has no modifier groups.
     */
    val modifiersLoadVersion: StateFlow<Int> = _modifiersLoadVersion.asStateFlow()

    // All modifier groups
    val allModifierGroups: StateFlow<List<ModifierGroupWithModifiers>> =
        repository.observeModifierGroupsWithModifiers()
            .catch { emit(emptyList()) }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Modifier-product links: modifier group id to the ids of its linked products
    val linkedProducts: StateFlow<Map<Long, Set<String>>> =
        repository.observeAllProductModifierLinks()
            .map { links -> links.groupBy({ it.groupId }, { it.productBarcode }).mapValues { it.value.toSet() } }
            .catch { emit(emptyMap()) }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    // Variants for the currently selected product (loaded on demand)
    private val _variantsForProduct = MutableStateFlow<List<ProductVariant>>(emptyList())
    val variantsForProduct: StateFlow<List<ProductVariant>> = _variantsForProduct.asStateFlow()

    // Bumped after each variant load resolves
    private val _variantsLoadVersion = MutableStateFlow(0)
    /**
     * Same role as modifiersLoadVersion for variants: it changes even when the loaded list equals
     * the previous one.
     */
    val variantsLoadVersion: StateFlow<Int> = _variantsLoadVersion.asStateFlow()

    // --- Table selection ---

    fun selectTable(tableId: Long) {
        // Only the table changes; the current order id is left as it was.
        _uiState.update { it.copy(selectedTableId = tableId) }
    }

    /**
     * Deselects at once, then checks in the background whether the order is still empty and
     * discards it only then. The ids are read before the clear because the coroutine needs them
     * after the state has been reset.
     */
    fun clearTableSelection() {
        val currentState = _uiState.value
        val tableId = currentState.selectedTableId
        val orderId = currentState.currentOrderId

        // Clear immediately so UI updates without waiting
        _uiState.update { it.copy(selectedTableId = null, currentOrderId = null) }

        // Nothing is checked when either id is missing, for instance after checkout has already
        // cleared both.
        if (tableId != null && orderId != null) {
            viewModelScope.launch {
                // If the order has NO items, void it and free the table
                val items = repository.getFnbOrderItems(orderId)
                if (items.isEmpty()) {
                    repository.updateFnbOrderStatus(orderId, "VOID")
                    repository.updateFnbTableStatus(tableId, "EMPTY")
                }
                // If the order HAS items, the table keeps its status
            }
        }
    }

    /**
     * Reuses the table's open order when one exists, so repeated calls for a table resume the same
     * order. Only a new order marks the table OCCUPIED, and covers and cashierName apply only to
     * that new order.
     */
    fun openOrResumeOrder(tableId: Long, covers: Int = 1, cashierName: String = "") {
        viewModelScope.launch {
            val existing = repository.getOpenOrderForTable(tableId)
            val orderId = if (existing != null) {
                existing.orderId
            } else {
                val newOrder = FnbOrder(
                    tableId = tableId,
                    openedAt = System.currentTimeMillis(),
                    covers = covers,
                    cashierName = cashierName
                )
                val id = repository.insertFnbOrder(newOrder)
                repository.updateFnbTableStatus(tableId, "OCCUPIED")
                id
            }
            // Both ids are set together, which makes currentOrderWithItems switch to this order's
            // flow.
            _uiState.update { it.copy(selectedTableId = tableId, currentOrderId = orderId) }
        }
    }

    // ── Table actions ──────────────────────────────────────────────────────

    fun tapTable(tableId: Long, cashierName: String) {
        // Opens a new dine-in order and asks the UI to navigate, or resumes the table's open
        // order, or discards an empty one.
        viewModelScope.launch {
            val existing = repository.getOpenOrderForTable(tableId)
            if (existing == null) {
                // No open order — create one
                val runningNum = nextRunningNumber()
                // orderType DINE_IN separates these orders from the ones startTakeaway creates
                // with TAKEAWAY.
                val order = FnbOrder(
                    tableId        = tableId,
                    openedAt       = System.currentTimeMillis(),
                    cashierName    = cashierName,
                    runningNumber  = runningNum,
                    orderType      = "DINE_IN",
                )
                val orderId = repository.insertFnbOrder(order)
                repository.updateFnbTableStatus(tableId, "OCCUPIED")
                _uiState.update {
                    it.copy(selectedTableId = tableId, currentOrderId = orderId,
                        navigateToOrder = true)
                }
            } else {
                val items = repository.getFnbOrderItems(existing.orderId)
                // An open order with no items counts as abandoned. The tap voids it and frees the
                // table without navigating, so the next tap on that table opens a fresh order.
                if (items.isEmpty()) {
                    // Empty order — void it and reset table to EMPTY
                    repository.updateFnbOrderStatus(existing.orderId, "VOID")
                    repository.updateFnbTableStatus(tableId, "EMPTY")
                } else {
                    _uiState.update {
                        it.copy(selectedTableId = tableId, currentOrderId = existing.orderId,
                            navigateToOrder = true)
                    }
                }
            }
        }
    }

    fun startTakeaway(cashierName: String = "") {
        viewModelScope.launch {
            val runningNum = nextRunningNumber()
            // Each takeaway inserts its own table row, giving every takeaway order a distinct
            // table id. The "_takeaway_" section marks it, which void, checkout and table setup
            // read.
            val takeawayTable = FnbTable(section = "_takeaway_", label = "Takeaway", seats = 0)
            // insertFnbTable returns the new row's id, which becomes the order's table id.
            val tableId = repository.insertFnbTable(takeawayTable)
            val order = FnbOrder(
                tableId       = tableId,
                openedAt      = System.currentTimeMillis(),
                cashierName   = cashierName,
                runningNumber = runningNum,
                orderType     = "TAKEAWAY",
            )
            // The takeaway table is marked OCCUPIED like a dine-in table; checkout later deletes
            // the row because its section is _takeaway_.
            val orderId = repository.insertFnbOrder(order)
            repository.updateFnbTableStatus(tableId, "OCCUPIED")
            _uiState.update { it.copy(selectedTableId = tableId, currentOrderId = orderId,
                navigateToOrder = true) }
        }
    }

    // Today's highest running number plus one.
    private suspend fun nextRunningNumber(): Int {
        // Calendar.getInstance uses the device's default time zone, so the day starts at local
        // midnight. Zeroing all four fields gives today's 00:00:00.000 in milliseconds.
        val calendar = java.util.Calendar.getInstance().apply {
            set(java.util.Calendar.HOUR_OF_DAY, 0)
            set(java.util.Calendar.MINUTE, 0)
            set(java.util.Calendar.SECOND, 0)
            set(java.util.Calendar.MILLISECOND, 0)
        }
        val startOfDay = calendar.timeInMillis
        // If today's highest running number is 7, the next order gets 8; the first order gets 1.
        return (repository.getMaxFnbRunningNumberToday(startOfDay) ?: 0) + 1
    }

    // ── Navigation helpers ────────────────────────────────────────────────

    fun consumeNavigateToOrder() {
        // navigateToOrder is a one-shot flag; the UI clears it after navigating so it does not
        // navigate again.
        _uiState.update { it.copy(navigateToOrder = false) }
    }

    // ── Product variants ──────────────────────────────────────────────────

    fun loadVariantsForProduct(barcode: String) {
        // The version bump follows the list write, so an observer reacting to the new version
        // already sees the new variants.
        viewModelScope.launch {
            _variantsForProduct.value = repository.getVariantsByProduct(barcode)
            _variantsLoadVersion.value++
        }
    }
    /**
     * Runs synchronously, unlike the load, so the list is empty as soon as the call returns.
     */
    fun clearVariantsForProduct() {
        _variantsForProduct.value = emptyList()
        _variantsLoadVersion.value++
    }

    /**
     * Both the modifier groups and the charge groups are written before the version changes, so a
     * UI keyed on the version sees both lists from this load.
     */
    fun loadModifiersForProduct(barcode: String) {
        viewModelScope.launch {
            _modifiersForProduct.value = repository.getModifierGroupsForProduct(barcode)
            _chargeGroupsForProduct.value = repository.getAdditionalChargeGroupsForProduct(barcode)
            _modifiersLoadVersion.value++
        }
    }

    fun clearModifiersForProduct() {
        _modifiersForProduct.value = emptyList()
        _chargeGroupsForProduct.value = emptyList()
        _modifiersLoadVersion.value++
    }

    /**
     * Resolves an AdditionalCharge to a flat per-unit amount.
     * PERCENT charges are taken as a percentage of the given unit price.
     */
    internal fun resolvedChargePerUnit(charge: AdditionalCharge, unitPrice: Double): Double =
        if (charge.valueType == "PERCENT") unitPrice * charge.value / 100.0
        else charge.value

    /**
     * Does nothing when no order is open. The order id is captured before launching, so the item
     * goes to the order that was current at the call even if the selection changes while the
     * coroutine runs.
     */
    fun addItem(product: UiProduct, selectedModifiers: List<Modifier> = emptyList(), selectedCharges: List<AdditionalCharge> = emptyList(), note: String = "") {
        val orderId = _uiState.value.currentOrderId ?: return
        viewModelScope.launch {
            addItemToOrder(product, orderId, selectedModifiers, note, selectedCharges)
        }
    }

    /**
     * Like the other item edits below, the call returns before the change is stored; the displayed
     * order changes only when currentOrderWithItems emits again.
     */
    fun incrementItemQty(item: FnbOrderItem) {
        viewModelScope.launch {
            addOneToItemQty(item)
        }
    }

    fun decrementItemQty(item: FnbOrderItem) {
        viewModelScope.launch {
            decrementItemQuantity(item)
        }
    }

    /**
     * Deletes the row whatever its quantity or fired state.
     */
    fun removeItem(item: FnbOrderItem) {
        viewModelScope.launch {
            repository.deleteFnbOrderItem(item)
        }
    }

    /**
     * Only the note is written, by item id, so other fields of the passed item are not saved here.
     */
    fun updateItemNote(item: FnbOrderItem, note: String) {
        viewModelScope.launch {
            repository.updateFnbOrderItemNote(item.itemId, note)
        }
    }

    fun updateItemVariant(item: FnbOrderItem) {
        viewModelScope.launch {
            saveItemVariant(item)
        }
    }

    /**
     * selectedCharges defaults to an empty list, so a caller that omits it passes no charges to
     * applyItemModifiers.
     */
    fun updateItemModifiers(
        item: FnbOrderItem,
        selectedModifiers: List<Modifier>,
        selectedCharges: List<AdditionalCharge> = emptyList(),
        note: String
    ) {
        viewModelScope.launch {
            applyItemModifiers(selectedModifiers, selectedCharges, item, note)
        }
    }

    /**
     * onPrint is a suspend callback, so this coroutine waits for printing to finish before any
     * item is marked.
     */
    fun fireToKitchen(
        tableName: String,
        onPrint: suspend (tableName: String, firedItems: List<FnbOrderItem>) -> Unit
    ) {
        val orderId = _uiState.value.currentOrderId ?: return
        viewModelScope.launch {
            // Returns without printing when the current order has not yet been loaded into
            // currentOrderWithItems.
            val ow = currentOrderWithItems.value ?: return@launch
            // unFiredItems comes from the order snapshot held at this moment, not from a fresh
            // read.
            val firedItems = ow.unFiredItems
            if (firedItems.isEmpty()) {
                _uiState.update { it.copy(toastMessage = "No new items to fire") }
                return@launch
            }
            // Printing runs before the items are marked fired; if onPrint throws, the order is
            // left unmarked and the same items can be fired again. Only the printed items are
            // marked, so one added while the ticket prints waits for the next fire.
            onPrint(tableName, firedItems)
            firedItems.forEach { repository.markFnbItemFired(it.itemId) }
        }
    }

    /**
     * A void needs a reason once any item has been fired to the kitchen; with no loaded order the
     * check is false.
     */
    fun checkVoidRequiresReason(): Boolean {
        return currentOrderWithItems.value?.items?.any { it.firedToKitchen } == true
    }

    /**
     * Does nothing unless both an order and a table are selected.
     */
    fun voidOrder(reason: String = "") {
        val state = _uiState.value
        val orderId = state.currentOrderId ?: return
        val tableId = state.selectedTableId ?: return
        // The takeaway test reads the cached table list; a table not found there counts as a
        // normal table, and its row is kept.
        val isTemporaryTakeawayTable = tables.value.firstOrNull { it.table.tableId == tableId }?.table?.section == "_takeaway_"
        viewModelScope.launch {
            runVoidOrder(reason, orderId, isTemporaryTakeawayTable, tableId)
        }
    }

    /**
     * Checkout the currently open F&B order.
     */
    fun checkout(
        payments: List<PaymentLine>,
        paymentRef: String,
        taxPercent: Double,
        cashierName: String,
        billRemark: String
    ) {
        // A missing order id, table id or loaded order returns silently, and so does an empty
        // payment list. An order with no items shows a toast instead.
        val currentState = _uiState.value
        val orderId = currentState.currentOrderId ?: return
        val fnbTableId = currentState.selectedTableId ?: return
        val orderWithItems = currentOrderWithItems.value ?: return

        if (orderWithItems.items.isEmpty()) {
            _uiState.update { it.copy(toastMessage = "Order is empty") }
            return
        }

        if (payments.isEmpty()) return

        // Get table label for display and takeaway detection
        val selectedTable = tables.value.find { it.table.tableId == fnbTableId }
        // A table missing from the cached list is labelled Table and treated as dine-in.
        val tableLabel = selectedTable?.table?.label ?: "Table"
        val isTakeaway = selectedTable?.table?.section == "_takeaway_"
        // Use order's runningNumber for takeaway receipt labels
        val orderRunningNumber = currentOrderWithItems.value?.order?.runningNumber ?: 0
        // Takeaway receipts show the running number, for example T#12, and an order without one
        // shows T#0. The stored remark then reads FNB:T#12, followed by :ref when a payment
        // reference is given and by [remark] when a bill remark is given.
        val receiptTableLabel = if (isTakeaway) "T#$orderRunningNumber" else tableLabel

        viewModelScope.launch {
            // isLoading is set inside the coroutine, so the screen sees it only once the launch
            // runs.
            _uiState.update { it.copy(isLoading = true) }

            try {
                // Calculate totals
                val subtotal = orderWithItems.subtotal
                // Tax is a plain percentage of the subtotal: 6 percent on 40.00 gives 2.40 and a
                // pre-rounding total of 42.40.
                val taxAmount = subtotal * taxPercent / 100.0
                val grandTotalBeforeRounding = subtotal + taxAmount

                // Rounding to 5 sen applies only to the cash portion, when any payment is CASH
                val hasCashPayment = payments.any { it.method == "CASH" }
                // Cash pays what the other tenders leave. With 42.40 due and 30.00 on card,
                // cashAmountDue is 12.40. With no cash line the adjustment is zero, so card-only
                // payments are charged the exact total.
                val nonCashTotal = payments.filter { it.method != "CASH" }.sumOf { it.amount }
                val cashAmountDue = grandTotalBeforeRounding - nonCashTotal
                val roundedCashDue = if (hasCashPayment) roundToFiveSen(cashAmountDue) else cashAmountDue
                // The adjustment is the rounded cash due minus the exact cash due, for example
                // -0.02 when 12.42 becomes 12.40. It is added to the pre-rounding total to give
                // grandTotal.
                val roundingAdjustment = if (hasCashPayment) roundedCashDue - cashAmountDue else 0.0
                val grandTotal = grandTotalBeforeRounding + roundingAdjustment

                val totalTendered = payments.sumOf { it.tendered }
                // Change is what was tendered beyond the rounded total and is never negative:
                // 50.00 tendered on 42.40 gives 7.60, while 40.00 tendered gives 0.0.
                val changeAmount = (totalTendered - grandTotal).coerceAtLeast(0.0)

                // Primary payment method for invoice
                val primaryMethod = if (payments.size == 1) payments[0].method else "SPLIT"

                // Generate invoice number
                val invoiceNumber = repository.generateNextInvoiceNumber()
                // One random token goes into both the stored sale and the receipt snapshot, tying
                // the printed receipt to the sale.
                val receiptToken = UUID.randomUUID().toString()

                // Store sale with table context
                val invoice = SalesMaster(
                    invoiceNumber = invoiceNumber,
                    subtotal = subtotal,
                    discountAmount = 0.0,
                    totalAmount = grandTotalBeforeRounding,
                    amountPaid = totalTendered,
                    changeGiven = changeAmount,
                    paymentMethod = primaryMethod,
                    transactionType = "SALE",
                    status = "COMPLETED",
                    billRemark = "FNB:$receiptTableLabel${if (paymentRef.isNotBlank()) ":$paymentRef" else ""}${if (billRemark.isNotBlank()) " [$billRemark]" else ""}",
                    taxAmount = taxAmount,
                    roundingAmount = roundingAdjustment,
                    cashierName = cashierName.ifBlank { null },
                    receiptToken = receiptToken
                )

                // invoiceId 0 is a placeholder; the real id is returned by recordFnbCheckout. The
                // line's charges are carried as such, as lineTotal includes them; the cost is the
                // product's.
                val saleItems = orderWithItems.items.map { orderItem ->
                    SalesItem(
                        invoiceId = 0,
                        barcode = orderItem.productBarcode,
                        productNameSnapshot = orderItem.productNameSnapshot,
                        quantitySold = orderItem.qty,
                        variantQty = orderItem.variantQty,
                        unitCost = repository.getProductByBarcode(orderItem.productBarcode)?.itemCost ?: 0.0,
                        unitPrice = orderItem.unitPrice + orderItem.modifierTotal,
                        lineTotal = orderItem.lineTotal,
                        additionalChargeNamesSnapshot = orderItem.additionalChargeNamesSnapshot,
                        additionalChargeTotal = orderItem.additionalChargeTotal
                    )
                }

                // sortOrder keeps the payments in the order given, so the first tender gets 0.
                val salesPayments = payments.mapIndexed { index, payment ->
                    SalesPayment(
                        invoiceId = 0,
                        method = payment.method,
                        amount = payment.amount,
                        tendered = payment.tendered,
                        changeGiven = payment.change,
                        reference = payment.reference,
                        sortOrder = index
                    )
                }

                // Receives the sale with its items and payments plus the order and table ids, and
                // returns the new invoice id used by every step below.
                val invoiceId = repository.recordFnbCheckout(
                    salesMaster = invoice,
                    items = saleItems,
                    orderId = orderId,
                    tableId = fnbTableId,
                    payments = salesPayments
                )

                // Auto-release takeaway tables
                if (isTakeaway) {
                    // Runs only after the sale is recorded, since this takeaway table row exists
                    // for this one order alone.
                    repository.deleteFnbTableById(fnbTableId)
                }

                // Cloud sync
                val storedInvoice = invoice.copy(invoiceId = invoiceId)
                
                // ODS: report the completed sale; returns the back office order number
                val odsOrderNo = OdsOrders.onSaleCompleted(repository, storedInvoice, "FNB")
                
                // The stored sale and payments are copied with the returned id. markSaleAsSynced
                // runs only when the push reports success; otherwise the sale stays recorded
                // without that mark.
                val storedPayments = salesPayments.map { it.copy(invoiceId = invoiceId) }
                val cloudSynced = PushSaleBlock(invoiceId, storedInvoice, saleItems, storedPayments, emptyList())()
                if (cloudSynced) {
                    repository.markSaleAsSynced(invoiceId)
                }

                // Also sync F&B order status
                val storedOrder = repository.getFnbOrderById(orderId)
                if (storedOrder != null) {
                    // The order is reread after checkout and pushed with the table's own label,
                    // not the T# label used on the receipt.
                    pushFnbOrder(orderId, storedOrder, tableLabel, orderWithItems.items)
                }

                // Build receipt snapshot for display
                val dateFormat = SimpleDateFormat("dd/MM/yyyy  HH:mm", Locale.getDefault())
                // The receipt time is taken when the receipt is built: day/month/year, then two
                // spaces, then 24-hour time, formatted in the device locale.
                val dateStr = dateFormat.format(Date())

                val receiptItems = orderWithItems.items.map { item ->
                    val baseName = item.productNameSnapshot
                    // Modifier names are appended in brackets, so a line reads Latte (Oat milk)
                    // when modifiers were chosen and just the product name otherwise.
                    val modSuffix = if (item.modifierNamesSnapshot.isNotBlank()) " (${item.modifierNamesSnapshot})" else ""
                    // The unit price on the receipt includes the modifier prices, matching the
                    // stored sale item.
                    ReceiptItem(
                        name = "$baseName$modSuffix",
                        qty = item.qty,
                        unit = "pcs",
                        unitPrice = item.unitPrice + item.modifierTotal,
                        lineDiscount = 0.0,
                        lineTotal = item.lineTotal,
                        additionalChargeNames = item.additionalChargeNamesSnapshot,
                        additionalChargeTotal = item.additionalChargeTotal
                    )
                }

                // total is the pre-rounding total, and the rounding is shown as its own amount. A
                // missing ODS number becomes an empty string on the receipt but stays null in the
                // checkout result.
                val receiptSnapshot = ReceiptSnapshot(
                    invoiceNumber = invoiceNumber,
                    dateTime = dateStr,
                    items = receiptItems,
                    subtotal = subtotal,
                    discountAmount = 0.0,
                    discountDesc = "",
                    taxAmount = taxAmount,
                    taxPercent = taxPercent,
                    roundingAmount = roundingAdjustment,
                    total = grandTotalBeforeRounding,
                    amountPaid = totalTendered,
                    changeGiven = changeAmount,
                    paymentMethod = primaryMethod,
                    payments = payments,
                    billRemark = billRemark,
                    cashierName = cashierName,
                    tableNo = receiptTableLabel,
                    isTakeaway = isTakeaway,
                    receiptToken = receiptToken,
                    odsOrderNo = odsOrderNo ?: ""
                )

                // Clearing the order and table ids leaves the order, and isLoading is reset on
                // both the success and failure paths.
                _uiState.update {
                    // checkoutSuccess stays set until clearCheckoutSuccess is called.
                    it.copy(
                        isLoading = false,
                        currentOrderId = null,
                        selectedTableId = null,
                        checkoutSuccess = FnbCheckoutResult(
                            invoiceNumber = invoiceNumber,
                            receipt = receiptSnapshot,
                            tableLabel = receiptTableLabel,
                            odsOrderNo = odsOrderNo
                        )
                    )
                }

            } catch (e: Exception) {
                // The catch covers every step from the totals to the receipt, including those
                // after the sale is recorded. On any exception the order and table stay selected,
                // and only isLoading and the toast change.
                AppLogger.e("FnbViewModel", "F&B checkout failed: ${e.message}", e)
                _uiState.update {
                    it.copy(isLoading = false, toastMessage = "Checkout failed: ${e.message}")
                }
            }
        }
    }

    // ── Actions ─────────────────────────────────────────────────────────

    fun clearCheckoutSuccess() {
        // Called after the result has been shown, so the receipt is not shown a second time.
        _uiState.update { it.copy(checkoutSuccess = null) }
    }

    fun clearToast() {
        _uiState.update { it.copy(toastMessage = null) }
    }

    // ── Table Management ─────────────────────────────────────────────────
    // Table and modifier creation runs the bodies in CreateFnbTable, GenerateTablesRange,
    // CreateModifierGroup and CreateModifier, which also push the new rows to the cloud.
    fun addTable(label: String, section: String = "") = createFnbTable(label, section)

    /**
     * Passes the range first because generateTablesRange takes from and to before prefix and
     * section.
     */
    fun generateTables(prefix: String, section: String, from: Int, to: Int) {
        viewModelScope.launch {
            generateTablesRange(from, to, prefix, section)
        }
    }

    /** Marks [table] reserved for [name] / [phone] (FnbRootScreen's reserve dialog). */
    fun reserveTable(table: FnbTable, name: String, phone: String) =
        updateTable(table.copy(status = "RESERVED", reserveName = name, reservePhone = phone))

    /** Frees a reserved table and blanks its reservation. */
    fun releaseReservation(table: FnbTable) =
        updateTable(table.copy(status = "EMPTY", reserveName = "", reservePhone = ""))

    /**
     * Writes locally first, then pushes the table to the cloud; the push's Boolean result is not
     * checked here. reserveTable and releaseReservation both end here.
     */
    fun updateTable(table: FnbTable) {
        viewModelScope.launch {
            repository.updateFnbTable(table)
            pushFnbTables(listOf(table))
        }
    }

    /**
     * The cloud delete uses the cloudId held by the passed object, so it still works after the
     * local row is gone.
     */
    fun deleteTable(table: FnbTable) {
        viewModelScope.launch {
            repository.deleteFnbTable(table)
            deleteFnbTableRecord(table.cloudId)
        }
    }

    fun deleteAllTables() {
        viewModelScope.launch {
            // The table list is read before deleting because the cloud ids are needed after the
            // local rows are gone; first takes the current emission.
            val allTables = repository.observeTablesWithOrders().first().map { it.table }
            repository.deleteAllFnbTables()
            allTables.forEach { deleteFnbTableRecord(it.cloudId) }
        }
    }

    // ── Modifier Group & Modifier Management ─────────────────────────────
    fun addModifierGroup(name: String, required: Boolean = false, maxSelect: Int = 1) =
        createModifierGroup(name, required, maxSelect)

    /**
     * Same order as tables: local update, then a cloud push whose result is not checked.
     */
    fun updateModifierGroup(group: ModifierGroup) {
        viewModelScope.launch {
            repository.updateModifierGroup(group)
            pushModifierGroups(listOf(group))
        }
    }

    fun deleteModifierGroup(group: ModifierGroup) {
        viewModelScope.launch {
            repository.deleteModifierGroup(group)
            deleteModifierGroupRecord(group.cloudId)
        }
    }

    fun addModifier(groupId: Long, name: String, priceAdd: Double = 0.0) = createModifier(groupId, name, priceAdd)

    /**
     * Goes through pushModifiersResolved because the cloud rows need the group's cloud id, not the
     * local groupId.
     */
    fun updateModifier(modifier: Modifier) {
        viewModelScope.launch {
            repository.updateModifier(modifier)
            pushModifiersResolved(listOf(modifier))
        }
    }

    fun deleteModifier(modifier: Modifier) {
        viewModelScope.launch {
            repository.deleteModifier(modifier)
            deleteModifierRecord(modifier.cloudId)
        }
    }

    /**
     * The pushed copy carries the new flag, since the passed modifier still holds the old one.
     */
    fun setModifierActive(modifier: Modifier, active: Boolean) {
        viewModelScope.launch {
            repository.setModifierActive(modifier.modifierId, active)
            pushModifiersResolved(listOf(modifier.copy(isActive = active)))
        }
    }

    /**
     * After each link or unlink, the barcode's full current list of group cloud ids is pushed, not
     * just the changed link.
     */
    fun linkModifierGroupToProduct(barcode: String, groupId: Long) {
        viewModelScope.launch {
            repository.linkProductModifierGroup(
                ProductModifierGroup(productBarcode = barcode, groupId = groupId)
            )
            pushModifierLinksForProduct(barcode)
        }
    }

    fun unlinkModifierGroupFromProduct(barcode: String, groupId: Long) {
        viewModelScope.launch {
            repository.unlinkProductModifierGroup(barcode, groupId)
            pushModifierLinksForProduct(barcode)
        }
    }

    // Pulls the cloud catalog first, then pushes local unsynced changes; failures are only logged.
    private suspend fun syncFnbCatalogWithCloud() {
        // Pull runs before push, and an exception in any step skips every later step.
        try {
            pullFnbCatalogFromCloud()
            pushUnsyncedFnbCatalogToCloud()
        } catch (e: Exception) {
            AppLogger.w("FnbViewModel", "F&B catalog sync failed: ${e.message}")
        }
    }

    // Merges cloud modifier groups, modifiers, product links and tables into the
    // local repository; local rows with unsynced changes (syncedToCloud == 0) are kept.
    private suspend fun pullFnbCatalogFromCloud() {
        // Groups are pulled first because modifiers and product links are matched to local groups
        // by group cloud id.
        fetchCloudModifierGroups().forEach { cloud ->
            val existing = repository.getModifierGroupByCloudId(cloud.cloudId)
            // Inserts the group when absent, and overwrites it when the local row is synced,
            // keeping its local groupId. A row with syncedToCloud 0 has local edits and is left
            // for the push.
            if (existing == null || existing.syncedToCloud != 0) {
                val group = if (existing != null) cloud.copy(groupId = existing.groupId)
                            else cloud
                if (existing != null) repository.updateModifierGroup(group)
                else repository.insertModifierGroup(group)
            }
        }
        // A cloud modifier whose group is not found locally is skipped; otherwise its group id is
        // rewritten to the local one.
        fetchCloudModifiers().forEach { cloud ->
            val group = repository.getModifierGroupByCloudId(cloud.groupCloudId) ?: return@forEach
            val modifier = cloud.modifier.copy(groupId = group.groupId)
            val existing = repository.getModifierByCloudId(modifier.cloudId)
            if (existing == null || existing.syncedToCloud != 0) {
                val toInsert = if (existing != null) modifier.copy(modifierId = existing.modifierId)
                               else modifier
                if (existing != null) repository.updateModifier(toInsert)
                else repository.insertModifier(toInsert)
            }
        }
        // Each cloud link is passed to linkProductModifierGroup; links whose group is not found
        // locally are skipped.
        SupabaseSync.fetchCloudProductModifierLinks().forEach { cloud ->
            val group = repository.getModifierGroupByCloudId(cloud.groupCloudId) ?: return@forEach
            repository.linkProductModifierGroup(ProductModifierGroup(cloud.barcode, group.groupId))
        }
        // Tables follow the same rule as groups: matched by cloudId, with the local tableId kept.
        SupabaseSync.fetchCloudFnbTables().forEach { cloud ->
            val existing = repository.getFnbTableByCloudId(cloud.cloudId)
            if (existing == null || existing.syncedToCloud != 0) {
                if (existing != null) repository.updateFnbTable(cloud.copy(tableId = existing.tableId))
                else repository.insertFnbTable(cloud)
            }
        }
    }

    /**
     * Maps each local group id to its cloud id, for example groupId 3 to that group's cloudId. It
     * returns the push result so callers can mark rows synced.
     */
    suspend fun pushModifiersResolved(modifiers: List<Modifier>): Boolean {
        val groups = repository.getAllModifierGroups()
        val groupCloudIdOf = groups.associate { it.groupId to it.cloudId }
        return SupabaseSync.pushModifiers(modifiers, groupCloudIdOf)
    }

    // Resolve each link's local modifier group id to the group's cloud id, then push
    // the product→modifier group links for that barcode
    private suspend fun pushModifierLinksForProduct(barcode: String) {
        // Links whose group has no entry in the map are dropped by mapNotNull, so the pushed list
        // can be shorter than the local one.
        val allModifiers = repository.getAllModifierGroups()
        val externalIdOf = allModifiers.associate { it.groupId to it.cloudId }
        val links = repository.getLinksForProduct(barcode)
        val cloudIds = links.mapNotNull { externalIdOf[it.groupId] }
        SupabaseSync.pushProductModifierLinks(barcode, cloudIds)
    }

    // ── Cloud sync ─────────────────────────────────────────────────────
    private suspend fun pushUnsyncedFnbCatalogToCloud() {
        // Modifier groups first
        val groups = repository.getUnsyncedModifierGroups()
        // Each batch is marked synced only when its push returns true; a failed push leaves the
        // whole batch unsynced.
        if (groups.isNotEmpty() && pushModifierGroups(groups)) {
            groups.forEach { repository.markModifierGroupSynced(it.groupId) }
        }
        // Modifiers, with each group id resolved to the group's cloud id
        val modifiers = repository.getUnsyncedModifiers()
        if (modifiers.isNotEmpty() && pushModifiersResolved(modifiers)) {
            modifiers.forEach { repository.markModifierSynced(it.modifierId) }
        }
        // FNB tables
        val tables = repository.getUnsyncedFnbTables()
        if (tables.isNotEmpty() && pushFnbTables(tables)) {
            tables.forEach { repository.markFnbTableSynced(it.tableId) }
        }
        // Modifier links — pushed per product barcode
        val linkedBarcodes = repository.getAllModifierLinkedBarcodes()
        // Links carry no synced flag here, so every linked barcode is pushed on each sync, with
        // one call per barcode.
        for (barcode in linkedBarcodes) pushModifierLinksForProduct(barcode)
    }
}
