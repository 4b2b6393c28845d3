package com.syterix.wipos.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.syterix.wipos.db.entities.SalesItem
import com.syterix.wipos.db.entities.SalesMaster
import com.syterix.wipos.db.entities.SalesPayment
import com.syterix.wipos.db.relations.FnbOrderWithItems
import com.syterix.wipos.db.relations.FnbTableWithOrders
import com.syterix.wipos.model.PaymentLine
import com.syterix.wipos.model.ReceiptItem
import com.syterix.wipos.model.ReceiptSnapshot
import com.syterix.wipos.ods.OdsOrders
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.SupabaseSync
import com.syterix.wipos.util.AppLogger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds the F&B table and order state for the screen and turns an open order into a recorded sale,
 * cloud sync and a receipt snapshot.
 */
class FnbViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = WiPosRepository(application)

    private val _uiState = MutableStateFlow(FnbUiState())

    private val tables: StateFlow<List<FnbTableWithOrders>>

    private val currentOrderWithItems: StateFlow<FnbOrderWithItems?>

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
        val currentState = _uiState.value
        // A missing order, table or loaded items ends checkout silently, with no error message.
        val orderId = currentState.currentOrderId ?: return
        val fnbTableId = currentState.selectedTableId ?: return
        val orderWithItems = currentOrderWithItems.value ?: return

        if (orderWithItems.items.isEmpty()) {
            _uiState.update { it.copy(errorMessage = "Order is empty") }
            return
        }

        // An empty payment list also returns without an error, unlike an empty order.
        if (payments.isEmpty()) return

        // Get table label for display and takeaway detection
        val selectedTable = tables.value.find { it.table.tableId == fnbTableId }
        val tableLabel = selectedTable?.table?.label ?: "Table"
        // A table counts as takeaway only when its section is exactly "_takeaway_".
        val isTakeaway = selectedTable?.table?.section == "_takeaway_"
        // Use order's runningNumber for takeaway receipt labels
        val orderRunningNumber = currentOrderWithItems.value?.order?.runningNumber ?: 0
        val receiptTableLabel = if (isTakeaway) "T#$orderRunningNumber" else tableLabel

        viewModelScope.launch {
            _uiState.update { it.copy(isProcessing = true) }

            try {
                // Calculate totals
                val subtotal = orderWithItems.subtotal
                // taxPercent is a whole percentage: a subtotal of 20.00 at 6 gives 1.20 tax and
                // 21.20 before rounding.
                val taxAmount = subtotal * taxPercent / 100.0
                val grandTotalBeforeRounding = subtotal + taxAmount

                // Rounding to 5 sen applies only to the cash portion, when any payment is CASH
                val hasCashPayment = payments.any { it.method == "CASH" }
                val nonCashTotal = payments.filter { it.method != "CASH" }.sumOf { it.amount }
                // Non-cash lines are taken at face value, so only the remainder left for cash is
                // rounded. For example, 21.23 due with 10.00 by card leaves 11.23 to round.
                val cashAmountDue = grandTotalBeforeRounding - nonCashTotal
                val roundedCashDue = if (hasCashPayment) roundToFiveSen(cashAmountDue) else cashAmountDue
                val roundingAdjustment = if (hasCashPayment) roundedCashDue - cashAmountDue else 0.0
                // The stored and printed grand total stays the pre-rounding figure, with the
                // rounding kept separately; this rounded total is used only to work out change.
                val grandTotal = grandTotalBeforeRounding + roundingAdjustment

                val totalTendered = payments.sumOf { it.tendered }
                // Tendering less than the total gives zero change; nothing here rejects an
                // underpaid sale.
                val changeAmount = (totalTendered - grandTotal).coerceAtLeast(0.0)

                // Primary payment method for invoice
                val primaryMethod = if (payments.size == 1) payments[0].method else "SPLIT"

                // Generate invoice number
                val invoiceNumber = repository.generateNextInvoiceNumber()
                // The same token is stored on the invoice and carried on the receipt snapshot, so
                // the two can be matched.
                val receiptToken = UUID.randomUUID().toString()

                // Store sale with table context
                val invoice = SalesMaster(
                    invoiceNumber = invoiceNumber,
                    totalAmount = subtotal,
                    discountAmount = 0.0,
                    grandTotal = grandTotalBeforeRounding,
                    amountTendered = totalTendered,
                    changeAmount = changeAmount,
                    paymentMethod = primaryMethod,
                    transactionType = "SALE",
                    status = "COMPLETED",
                    remark = "FNB:$receiptTableLabel${if (paymentRef.isNotBlank()) ":$paymentRef" else ""}${if (billRemark.isNotBlank()) " [$billRemark]" else ""}",
                    taxAmount = taxAmount,
                    roundingAdjustment = roundingAdjustment,
                    cashierName = cashierName.ifBlank { null },
                    receiptToken = receiptToken
                )

                // invoiceId 0 is a placeholder; the real id is returned by recordFnbCheckout.
                val saleItems = orderWithItems.items.map { orderItem ->
                    SalesItem(
                        invoiceId = 0,
                        productBarcode = orderItem.productBarcode,
                        productNameSnapshot = orderItem.productNameSnapshot,
                        quantity = orderItem.qty,
                        variantQty = orderItem.variantQty,
                        originalPriceSnapshot = 0.0,
                        actualPricePrSnapshot = orderItem.unitPrice + orderItem.modifierTotal,
                        discountAmount = 0.0,
                        discountType = "",
                        lineTotal = orderItem.lineTotal
                    )
                }

                val salesPayments = payments.mapIndexed { index, payment ->
                    SalesPayment(
                        invoiceId = 0,
                        paymentMethod = payment.method,
                        amount = payment.amount,
                        tendered = payment.tendered,
                        changeAmount = payment.change,
                        reference = payment.reference,
                        sortOrder = index
                    )
                }

                val invoiceId = repository.recordFnbCheckout(
                    invoice = invoice,
                    items = saleItems,
                    fnbOrderId = orderId,
                    fnbTableId = fnbTableId,
                    payments = salesPayments
                )

                // Auto-release takeaway tables
                if (isTakeaway) {
                    // This runs only after recordFnbCheckout has stored the sale against this
                    // table id, so a takeaway table is never removed before its order is closed.
                    repository.deleteFnbTableById(fnbTableId)
                }

                // Cloud sync
                val storedInvoice = invoice.copy(invoiceId = invoiceId)
                
                // ODS: report the completed sale; returns the back office order number
                val odsOrderNo = OdsOrders.onSaleCompleted(repository, storedInvoice, "FNB")
                
                // Payments get the stored invoice id before the cloud push; the invoice itself is
                // copied with it above.
                val storedPayments = salesPayments.map { it.copy(invoiceId = invoiceId) }
                val cloudSynced = SupabaseSync.pushSale(invoiceId, storedInvoice, saleItems, storedPayments)
                // The sale is marked synced only when the push reports success; otherwise its
                // unsynced state is left as it was.
                if (cloudSynced) {
                    repository.markSaleAsSynced(invoiceId)
                }

                // Also sync F&B order status
                val storedOrder = repository.getFnbOrderById(orderId)
                // The order is read back after checkout so its updated state is pushed; if it is
                // no longer found, this sync is skipped.
                if (storedOrder != null) {
                    SupabaseSync.pushFnbOrder(orderId, storedOrder, orderWithItems.items, tableLabel)
                }

                // Build receipt snapshot for display
                val dateFormat = SimpleDateFormat("dd/MM/yyyy  HH:mm", Locale.getDefault())
                // The receipt time is taken here, after the network calls, not when the invoice
                // was built.
                val dateStr = dateFormat.format(Date())

                val receiptItems = orderWithItems.items.map { item ->
                    val baseName = item.productNameSnapshot
                    val modSuffix = if (item.modifierNamesSnapshot.isNotBlank()) " (${item.modifierNamesSnapshot})" else ""
                    ReceiptItem(
                        name = "$baseName$modSuffix",
                        quantity = item.qty,
                        unit = "pcs",
                        unitPrice = item.unitPrice + item.modifierTotal,
                        discountAmount = 0.0,
                        lineTotal = item.lineTotal,
                        additionalChargeNames = item.additionalChargeNamesSnapshot,
                        additionalChargeTotal = item.additionalChargeTotal
                    )
                }

                val receiptSnapshot = ReceiptSnapshot(
                    invoiceNumber = invoiceNumber,
                    dateStr = dateStr,
                    items = receiptItems,
                    subtotal = subtotal,
                    discountAmount = 0.0,
                    discountLabel = "",
                    taxAmount = taxAmount,
                    taxRatePercent = taxPercent,
                    roundingAdjustment = roundingAdjustment,
                    grandTotal = grandTotalBeforeRounding,
                    amountPaid = totalTendered,
                    changeGiven = changeAmount,
                    paymentMethod = primaryMethod,
                    paymentLines = payments,
                    billRemark = billRemark,
                    cashierName = cashierName,
                    tableLabelPrefix = receiptTableLabel,
                    isTakeaway = isTakeaway,
                    receiptToken = receiptToken,
                    backOfficeOrderNo = odsOrderNo ?: ""
                )

                // Clearing the order and table ids leaves the order, and isProcessing is reset on
                // both the success and failure paths.
                _uiState.update {
                    it.copy(
                        isProcessing = false,
                        currentOrderId = null,
                        selectedTableId = null,
                        checkoutResult = FnbCheckoutResult(
                            invoiceNumber = invoiceNumber,
                            receiptSnapshot = receiptSnapshot,
                            tableLabel = receiptTableLabel,
                            backOfficeOrderNo = odsOrderNo
                        )
                    )
                }

            } catch (e: Exception) {
                // This also catches failures in the ODS, sync and receipt steps, which run after
                // the sale has been recorded.
                AppLogger.e("FnbViewModel", "F&B checkout failed: ${e.message}", e)
                _uiState.update {
                    it.copy(isProcessing = false, errorMessage = "Checkout failed: ${e.message}")
                }
            }
        }
    }

}
