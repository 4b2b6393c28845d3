/*
 * Holds all kiosk screen state in one MutableStateFlow of KioskUiState, and every action writes to
 * it by copying the current value inside update. Products and categories are read from repository
 * flows and mapped into UI models. An idle coroutine first shows a warning, then returns the kiosk
 * to the attract screen with an empty cart. Checkout runs in this order: it reserves an invoice
 * number, stores the sale, hands it to ODS, pushes it to the cloud and builds a receipt. The
 * receipt is also published as a one-shot print signal, which the UI clears with
 * consumePendingPrint.
 */
package com.syterix.wipos.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.syterix.wipos.db.entities.SalesItem
import com.syterix.wipos.db.entities.SalesMaster
import com.syterix.wipos.db.entities.SalesPayment
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.model.CartItem
import com.syterix.wipos.model.ReceiptItem
import com.syterix.wipos.model.ReceiptSnapshot
import com.syterix.wipos.model.UiCategory
import com.syterix.wipos.model.UiProduct
import com.syterix.wipos.model.stockUntracked
import com.syterix.wipos.ods.OdsOrders
import com.syterix.wipos.ods.OdsService
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.PushSaleBlock
import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.supabase.SupabaseSync
import com.syterix.wipos.supabase.pushProducts
import com.syterix.wipos.sync.SyncManager
import com.syterix.wipos.util.AppLogger
import com.syterix.wipos.util.ScaleBarcodeParser
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * State holder for the customer-facing kiosk. Checkout records a normal
 * sale tagged "KIOSK" and hands it to ODS, which may return an order label.
 */
class KioskViewModel(
    app: Application,
    private val repository: WiPosRepository,
) : AndroidViewModel(app) {

    private companion object { const val TAG = "KioskViewModel" }

    // Idle auto-reset: a countdown warning is shown before the timeout, then the
    // kiosk returns to the attract screen if the shopper doesn't tap.
    private var idleJob: Job? = null

    // Kick off a sync when the kiosk view model is created.
    init { SyncManager.requestSync(app) }

    /** Restart the idle countdown. */
    fun resetIdleTimer(timeoutSecs: Int) {
        // Never run the idle timer on the attract (pre-start) screen.
        if (_uiState.value.screen == KioskScreen.Attract) return
        // Stored so that dismissIdleWarning and barcode scans can re-arm the countdown with the
        // same timeout.
        lastTimeoutSecs = timeoutSecs
        // Only one countdown may be alive at a time; a stale job left running could send the
        // shopper back to the attract screen in the middle of a session.
        idleJob?.cancel()
        _uiState.update { it.copy(showIdleWarning = false) }
        // The warning appears 30 seconds before the timeout, but never earlier than halfway
        // through. For 120 seconds that is max(90, 60) = 90 seconds, so the reset comes at 90 + 30
        // = 120. For 40 seconds it is max(10, 20) = 20 seconds, so the reset comes at 50.
        val warnAfterMs = (timeoutSecs - 30).coerceAtLeast(timeoutSecs / 2) * 1000L
        idleJob = viewModelScope.launch {
            delay(warnAfterMs)
            _uiState.update { it.copy(showIdleWarning = true) }
            delay(30_000L) // warning countdown
            // Only the screen, the cart and the warning are reset; tax, cashier and scan feedback
            // keep their values.
            _uiState.update { it.copy(screen = KioskScreen.Attract, cartItems = emptyList(), showIdleWarning = false) }
        }
    }

    /** Stop the idle countdown and hide the warning. */
    fun cancelIdleTimer() {
        idleJob?.cancel(); idleJob = null
        _uiState.update { it.copy(showIdleWarning = false) }
    }

    /**
     * resetIdleTimer also cancels the job and hides the warning, so the net effect is a full
     * restart. On the attract screen that restart is skipped.
     */
    fun dismissIdleWarning() {
        idleJob?.cancel()
        _uiState.update { it.copy(showIdleWarning = false) }
        // re-arm with the last known timeout
        resetIdleTimer(lastTimeoutSecs)
    }
    /**
     * Holds 60 until a caller passes its own timeout.
     */
    private var lastTimeoutSecs: Int = 60

    /**
     * Starts empty and stays empty until the repository first emits. A scan handled before then
     * reports "Product not found". The upstream is kept alive for 5 seconds after the last
     * collector leaves.
     */
    val products: StateFlow<List<UiProduct>> = repository.observeAllActiveProducts()
        .map { list ->
            list.map { p ->
                UiProduct(
                    barcode = p.barcode, displayName = p.productName, price = p.sellingPrice,
                    stockBalance = p.stockBalance, unit = p.unit, category = p.category,
                    description = p.description, backorderEnabled = p.backorderEnabled,
                    cost = p.itemCost, lowStockAlert = p.lowStockAlert,
                    imageUrl = p.imageUrl, useScaleBarcode = p.useScaleBarcode,
                )
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Active categories, sorted by sort order then name.
    val categories: StateFlow<List<UiCategory>> =
        repository.observeAllCategories()
            .map { list ->
                list.filter { it.isActive }
                    .sortedWith(compareBy({ it.sortOrder }, { it.name }))
                    .map { UiCategory(it.categoryId, it.name, it.imageUrl, it.sortOrder) }
            }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * update retries its lambda if another update wins the race, so every lambda here only derives
     * new state from its argument.
     */
    private val _uiState = MutableStateFlow(KioskUiState())
    val uiState: StateFlow<KioskUiState> = _uiState.asStateFlow()

    /**
     * Does not touch the idle timer; a move to Attract simply makes later resetIdleTimer calls
     * return early.
     */
    fun navigateTo(screen: KioskScreen) = _uiState.update { it.copy(screen = screen) }

    // ── Cart ──────────────────────────────────────────────────────────────────

    fun addToCart(product: UiProduct, qty: Int = 1) {
        // Zero or negative quantities are ignored, so this path never creates an empty line.
        if (qty <= 0) return
        _uiState.update { s ->
            // A scale product's lines each carry their own weighed or priced label, so a tap adds
            // a line of its own rather than a unit to one of those.
            val idx = if (product.useScaleBarcode) -1 else s.cartItems.indexOfFirst { it.barcode == product.barcode }
            val newList = if (idx >= 0) {
                // Copies the list before editing because the state is immutable; the Int qty is
                // widened onto the Double line qty.
                s.cartItems.toMutableList().also { it[idx] = it[idx].copy(qty = it[idx].qty + qty) }
            } else s.cartItems + CartItem(
                barcode = product.barcode, productName = product.displayName,
                unit = product.unit, unitCost = product.cost,
                unitPrice = product.price, qty = qty.toDouble(),
            )
            s.copy(cartItems = newList)
        }
    }

    /**
     * An unknown lineId leaves the cart unchanged.
     */
    fun incrementQty(lineId: String) = _uiState.update { s ->
        s.copy(cartItems = s.cartItems.map { if (it.lineId == lineId) it.copy(qty = it.qty + 1) else it })
    }

    fun decrementQty(lineId: String) = _uiState.update { s ->
        val item = s.cartItems.firstOrNull { it.lineId == lineId } ?: return@update s
        // Any line at or below 1 is removed rather than going to zero or below. A weighed qty of
        // 0.35 disappears on one tap, while 2.5 becomes 1.5.
        if (item.qty <= 1.0) s.copy(cartItems = s.cartItems.filter { it.lineId != lineId })
        else s.copy(cartItems = s.cartItems.map { if (it.lineId == lineId) it.copy(qty = it.qty - 1) else it })
    }

    fun removeFromCart(lineId: String) = _uiState.update { it.copy(cartItems = it.cartItems.filter { c -> c.lineId != lineId }) }
    fun clearCart() = _uiState.update { it.copy(cartItems = emptyList()) }

    /**
     * Resolve a scanned/typed barcode and add it to the cart. Supports plain
     * barcodes and weighing-scale labels. Shows a short success/failure
     * [KioskUiState.scanFeedback].
     */
    fun addToCartByBarcode(barcode: String, settings: AppSettings) {
        // Blank input returns without feedback and without counting as activity.
        val code = barcode.trim()
        if (code.isEmpty()) return
        // A scan counts as shopper activity, so it restarts the countdown.
        resetIdleTimer(lastTimeoutSecs)
        viewModelScope.launch {
            val parsed = ScaleBarcodeParser.parse(code, settings)
            // The scale product is looked up by the label's item code, not by the full scanned
            // string.
            val scaleBase = parsed?.let { repository.getScaleProductByItemCode(it.itemCode) }
            // A label that parses but has no matching scale product falls through to the plain
            // barcode lookup with the whole code.
            if (parsed != null && scaleBase != null) {
                // A WEIGHT label with value 0.45 on a product selling at 12.00 gives qty 0.45 at
                // 12.00. A PRICE label with value 5.40 gives qty 1 at 5.40. Any other type gives
                // qty 1 at the selling price.
                val qty = if (parsed.valueType == "WEIGHT") parsed.value else 1.0
                val price = if (parsed.valueType == "PRICE") parsed.value else scaleBase.sellingPrice
                // Scale lines are always appended, never merged, and skip the stock check below.
                _uiState.update { s ->
                    s.copy(cartItems = s.cartItems + CartItem(
                        barcode = scaleBase.barcode, productName = scaleBase.productName,
                        unit = scaleBase.unit, unitCost = scaleBase.itemCost,
                        unitPrice = price, qty = qty,
                    ))
                }
                _uiState.update { it.copy(scanFeedback = "Added ${scaleBase.productName}") }
                return@launch
            }
            // Needs an exact match against the currently loaded product list.
            val product = products.value.firstOrNull { it.barcode == code }
            when {
                product == null -> _uiState.update { it.copy(scanFeedback = "Product not found") }
                // Stock blocks the sale only when it is tracked and backorders are off; a balance
                // of 0 or below then counts as out of stock.
                !product.stockUntracked && !product.backorderEnabled && product.stockBalance <= 0.0 ->
                    _uiState.update { it.copy(scanFeedback = "${product.displayName} is out of stock") }
                else -> { addToCart(product); _uiState.update { it.copy(scanFeedback = "Added ${product.displayName}") } }
            }
        }
    }

    fun clearScanFeedback() = _uiState.update { it.copy(scanFeedback = null) }

    // ── Taxes + cashier ───────────────────────────────────────────────────────
    fun setTaxPercent(pct: Double) = _uiState.update { it.copy(taxPercent = pct) }
    /**
     * A blank name is stored as null on the invoice at checkout.
     */
    fun setCashierName(name: String) = _uiState.update { it.copy(cashierName = name) }

    /** Flip to the product grid and reset the cart for a fresh shopper. */
    fun startSession() =
        _uiState.update { it.copy(screen = KioskScreen.Products, cartItems = emptyList()) }

    // ── Checkout ──────────────────────────────────────────────────────────────

    fun checkout(paymentMethod: String, paymentRef: String = "") {
        // Totals, lines and the cashier all come from this snapshot, not from state read after the
        // suspending calls.
        val state = _uiState.value
        if (state.cartItems.isEmpty()) return
        if (state.isLoading) return
        // Satellite devices return without recording anything or giving feedback.
        if (SupabaseAuth.isSatellite()) return
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                val invoiceNumber = repository.generateNextInvoiceNumber()
                val capturedSubtotal = state.subtotal
                val capturedTotal = state.total
                val capturedTax = state.taxAmount

                // Paid equals total, so no change is ever given at the kiosk.
                val invoice = SalesMaster(
                    invoiceNumber = invoiceNumber,
                    subtotal      = capturedSubtotal,
                    totalAmount   = capturedTotal,
                    amountPaid    = capturedTotal,
                    paymentMethod = paymentMethod,
                    transactionType = "SALE",
                    status        = "COMPLETED",
                    billRemark    = if (paymentRef.isNotBlank()) "KIOSK:$paymentRef" else "KIOSK",
                    taxAmount     = capturedTax,
                    cashierName   = state.cashierName.takeIf { it.isNotBlank() },
                    receiptToken  = java.util.UUID.randomUUID().toString(),
                )
                // invoiceId 0 is a placeholder; recordSale stores the lines under the new invoice.
                val items = state.cartItems.map { c ->
                    SalesItem(invoiceId = 0, barcode = c.barcode, productNameSnapshot = c.productName,
                        quantitySold = c.qty, variantQty = c.variantQty,
                        unitCost = c.unitCost, unitPrice = c.unitPrice, lineTotal = c.lineTotal,
                        additionalChargeNamesSnapshot = c.additionalChargeNames,
                        additionalChargeTotal = c.additionalChargeTotal)
                }
                // The shopper pays the whole total by one method, recorded and pushed like any
                // other sale's payment.
                val payments = listOf(SalesPayment(invoiceId = 0, method = paymentMethod,
                    amount = capturedTotal, reference = paymentRef))
                // The returned id replaces the 0 placeholders in every later step.
                val invoiceId = repository.recordSale(invoice, items, payments)

                // Hand the sale to ODS; notify when it produces an order label.
                val kioskLabel = OdsOrders.onSaleCompleted(
                    repository, invoice.copy(invoiceId = invoiceId), "KIOSK")
                // Nothing is notified when no OdsService instance exists.
                kioskLabel?.let { OdsService.instance?.notifyIncomingOrder(it, "From a kiosk") }

                // Push to cloud; on success mark the sale synced and push the
                // affected products.
                val salePushed = PushSaleBlock(invoiceId, invoice.copy(invoiceId = invoiceId), items,
                    payments.map { it.copy(invoiceId = invoiceId) }, emptyList())()
                // When the push fails, the sale is not marked synced, but checkout still goes on
                // to the success screen.
                if (salePushed) {
                    repository.markSaleAsSynced(invoiceId)
                    // distinct stops a product that appears on several lines, such as repeated
                    // scale lines, from being fetched and pushed twice. Barcodes with no stored
                    // product are dropped.
                    val affectedBarcodes = items.map { it.barcode }.distinct()
                    val products = affectedBarcodes.mapNotNull { repository.getProductByBarcode(it) }
                    if (products.isNotEmpty()) SupabaseSync.pushProducts(products)
                }

                // The time printed is taken here, after recording and pushing, not when the sale
                // was stored.
                val dateStr = SimpleDateFormat("dd/MM/yyyy  HH:mm", Locale.getDefault()).format(Date())
                // The receipt has fixed zero discount and change, and a blank remark, unlike the
                // invoice's KIOSK tag.
                val receipt = ReceiptSnapshot(
                    invoiceNumber = invoiceNumber,
                    dateTime      = dateStr,
                    items         = state.cartItems.map { c ->
                        ReceiptItem(name = c.productName, qty = c.qty, unit = c.unit,
                            unitPrice = c.unitPrice, lineDiscount = c.lineDiscount, lineTotal = c.lineTotal,
                            additionalChargeNames = c.additionalChargeNames,
                            additionalChargeTotal = c.additionalChargeTotal)
                    },
                    subtotal      = capturedSubtotal,
                    discountAmount = 0.0,
                    discountDesc  = "",
                    taxPercent    = state.taxPercent,
                    taxAmount     = capturedTax,
                    total         = capturedTotal,
                    amountPaid    = capturedTotal,
                    changeGiven   = 0.0,
                    paymentMethod = paymentMethod,
                    billRemark    = "",
                    cashierName   = state.cashierName,
                    odsOrderNo    = kioskLabel ?: "",
                )
                // A single update moves to Success and clears the cart together, so the UI never
                // shows one change without the other.
                _uiState.update {
                    it.copy(isLoading = false, screen = KioskScreen.Success,
                        cartItems = emptyList(), lastInvoiceNumber = invoiceNumber,
                        lastOdsOrderNo = kioskLabel, lastReceiptSnapshot = receipt,
                        // One-shot print signal, cleared by consumePendingPrint().
                        pendingPrintReceipt = receipt)
                }
            } catch (e: Exception) {
                // Only the loading flag is cleared; the cart and screen stay as they were.
                AppLogger.e(TAG, "Kiosk checkout failed: ${e.message}")
                _uiState.update { it.copy(isLoading = false) }
            }
        }
    }

    /** Clear the one-shot print signal. */
    fun consumePendingPrint() = _uiState.update { it.copy(pendingPrintReceipt = null) }

}
