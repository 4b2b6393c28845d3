package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.SalesItem
import com.syterix.wipos.db.entities.SalesMaster
import com.syterix.wipos.db.entities.SalesPayment
import com.syterix.wipos.model.PaymentLine
import com.syterix.wipos.model.ReceiptSnapshot
import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.supabase.pushProducts
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.withLock

private fun PosViewModel.setCheckingOut(value: Boolean) =
    _uiState.update { it.copy(isCheckingOut = value) }

// ─────────────────────────────────────────────────────────────
// Checkout body: records the sale (or hands it to the satellite
// outbox), syncs it and emits the outcome.
// ─────────────────────────────────────────────────────────────

internal suspend fun PosViewModel.performCheckout(
    state: PosUiState,
    payments: List<PaymentLine>,
    isExternallyCaptured: Boolean
) {
    // The flag is raised before the try so that the finally block always clears it, whether the
    // sale commits, is rejected or throws.
    setCheckingOut(true)
    try {
        // Satellite tills don't mint an invoice number; they submit the sale to the
        // outbox and use the number it returns. Other roles mint one locally.
        val isSatellite = SupabaseAuth.isSatellite()
        // Stored on the invoice as originTerminal.
        val deviceId = SupabaseAuth.getOrCreateDeviceId(getApplication())
        // Satellite tills leave this blank; the real number comes from the outbox result below.
        val tempIdx = if (isSatellite) "" else repository.generateNextInvoiceNumber()

        // FOC: item prices and line totals are zeroed; the bill-level discount
        // fields are still saved on the bill.
        val isFOC = state.isFocBill

        // Cash rounding: round what the cash leg settles (total minus non-cash legs)
        // to the nearest 0.05 and book the difference as the rounding adjustment.
        // Only applies when there is a cash leg and the bill isn't FOC.
        val hasCashLeg = payments.any { it.method == "CASH" }
        // Cash rounding example, assuming rounding to the nearest 0.05: a total of 10.00 with a
        // 3.00 card leg leaves 7.02 for cash. That rounds to 7.00, so roundingAdj is -0.02 and
        // roundedTotal is 9.98.
        val nonCashPaid = payments.filter { it.method != "CASH" }.sumOf { it.amount }
        val cashOwed = state.total - nonCashPaid
        val roundingAdj = if (!isFOC && hasCashLeg)
            PosViewModel.roundToFiveSen(cashOwed) - cashOwed else 0.0
        val roundedTotal = state.total + roundingAdj

        // Change is taken from tendered amounts against the rounded total and never goes below
        // zero. The invoice still stores the unrounded total, with roundingAdj kept alongside it.
        val totalPaid = payments.sumOf { it.tendered }
        val changeGiven = (totalPaid - roundedTotal).coerceAtLeast(0.0)
        // Any count other than one leg, including an empty list, records "SPLIT".
        val primaryMethod = if (payments.size == 1) payments[0].method else "SPLIT"
        // Receipt dedupe token. Non-satellite tills take a fresh one; satellite tills
        // reuse the pending token from state, or create and persist a new one.
        val receiptToken: String = if (!isSatellite) {
            java.util.UUID.randomUUID().toString()
        } else if (state.pendingReceiptToken.isNotEmpty()) {
            // Reusing the pending token lets a retried satellite submit carry the same receipt
            // token as the earlier attempt.
            state.pendingReceiptToken
        } else {
            java.util.UUID.randomUUID().toString().also { tok ->
                // Keep the token on state and in settings so a retry reuses it.
                _uiState.update { it.copy(pendingReceiptToken = tok) }
                settingsRepo.setPendingReceiptToken(tok)
            }
        }

        val invoice = SalesMaster(
            invoiceNumber = tempIdx,
            subtotal      = state.subtotal,
            discountAmount = state.discountAmount,
            discountPercent = state.discountPercent,
            totalAmount   = state.total,
            amountPaid    = totalPaid,
            changeGiven   = changeGiven,
            paymentMethod = primaryMethod,
            transactionType = if (isFOC) "FOC" else "SALE",
            status        = "COMPLETED",
            discountDesc  = state.discountDesc,
            billRemark    = state.billRemark.takeIf { it.isNotBlank() },
            customerName  = state.customerName.takeIf { it.isNotBlank() },
            customerPhone = state.customerPhone.takeIf { it.isNotBlank() },
            taxAmount     = state.taxAmount,
            roundingAmount = roundingAdj,
            cashierName   = state.cashierName.takeIf { it.isNotBlank() },
            receiptToken  = receiptToken,
            terminalId    = deviceId,
            primaryEmployeeId = state.primaryEmployeeId,
            discountRuleId = state.discountRuleId
        )

        // Items are snapshots — safe from product renames/price changes
        val items = state.cartItems.map { ci ->
            val namePart = if (ci.variantName.isNotEmpty()) "${ci.productName} - ${ci.variantName}" else ci.productName
            // invoiceId stays 0 on these rows. Only the payment rows are re-keyed with the
            // recorded id before the Supabase push.
            SalesItem(
                invoiceId            = 0L,
                barcode              = ci.barcode,
                productNameSnapshot  = namePart,
                quantitySold         = ci.qty,
                variantQty           = ci.variantQty,
                unitCost             = ci.unitCost,
                unitPrice            = if (isFOC) 0.0 else ci.unitPrice,
                lineDiscount         = ci.lineDiscount,
                lineDiscountDesc     = ci.lineDiscountDesc,
                lineTotal            = if (isFOC) 0.0 else ci.lineTotal,
                additionalChargeNamesSnapshot = ci.additionalChargeNames,
                additionalChargeTotal  = if (isFOC) 0.0 else ci.additionalChargeTotal,
                packageGroupId       = ci.packageGroupId,
                packageLabel         = ci.packageLabel,
                employeeId           = ci.employeeId ?: state.primaryEmployeeId
            )
        }

        // Commissions are resolved locally only off the satellite path.
        val commRows = if (isSatellite) emptyList() else repository.resolveCommissions(invoice, items)

        // sortOrder keeps the legs in the order they were entered.
        val paymentsAsRows = payments.mapIndexed { idx, p ->
            SalesPayment(invoiceId = 0L, method = p.method, amount = p.amount,
                tendered = p.tendered, changeGiven = p.change,
                reference = p.reference, sortOrder = idx)
        }

        // ── Branch on role ─────────────────────────────────────────
        var realInvoiceId: Long
        var realIdx: String
        // When set, the receipt, cart clear and CheckoutSuccess below are all skipped, so the cart
        // survives a rejection.
        var satelliteFailed = false

        // ODS order linkage — set only on the non-satellite path.
        var ordId: Long? = null
        var ordNo: String? = null

        if (isSatellite) {
            // Submit via the outbox: committed by Main, queued for later, or rejected.
            val envelope = com.syterix.wipos.model.SaleEnvelope(invoice, items, paymentsAsRows)
            when (val r = com.syterix.wipos.lan.SatelliteSaleOutbox
                    .submit(getApplication(), envelope)) {
                is com.syterix.wipos.lan.SatelliteSaleOutbox.Result.Committed -> {
                    realInvoiceId = r.invoiceId
                    realIdx = r.invoiceNumber
                }
                is com.syterix.wipos.lan.SatelliteSaleOutbox.Result.Queued -> {
                    realInvoiceId = r.invoiceId
                    // A queued sale has no Main-issued number yet, so the receipt shows the
                    // pending placeholder.
                    realIdx = repository.PENDING_INVOICE_NUMBER
                    _events.emit(PosEvent.ShowMessage("Offline — sale saved on this till, will send to Main when reconnected"))
                }
                is com.syterix.wipos.lan.SatelliteSaleOutbox.Result.Rejected -> {
                    realInvoiceId = 0L
                    realIdx = ""
                    satelliteFailed = true
                    val reason = r.reason
                    // An empty reason falls back to a generic rejection message.
                    val displayReason = if (reason == "insufficient_stock")
                        "Out of stock: ${r.name}" else reason.ifEmpty { "Main rejected the sale" }
                    // Externally captured payments report the unsaved capture;
                    // otherwise just show the reason.
                    if (isExternallyCaptured) {
                        _events.emit(PosEvent.PaymentCaptureUnsaved(payments, displayReason))
                    } else {
                        _events.emit(PosEvent.ShowMessage(displayReason))
                    }
                }
            }
        } else {
            // Non-satellite: record locally (under the hub write lock on MAIN),
            // then push to Supabase.
            val recordFn: suspend () -> Long = {
                recordSaleWithRetry(invoice, items, paymentsAsRows, commRows)
            }
            // On MAIN, local writes are serialised through the hub mutex; other non-satellite
            // roles record without it.
            realInvoiceId = if (com.syterix.wipos.supabase.SupabaseAuth.deviceRole ==
                                com.syterix.wipos.supabase.SupabaseAuth.DeviceRole.MAIN) {
                com.syterix.wipos.lan.HubWriteLock.mutex.withLock { recordFn() }
            } else {
                recordFn()
            }
            realIdx = tempIdx

            // ── Mirror to ODS ──
            val posSaleForOds = invoice.copy(invoiceId = realInvoiceId)
            // The ODS order number may be null, and the order id is only looked up when a number
            // exists.
            val realOrderNo = com.syterix.wipos.ods.OdsOrders.onSaleCompleted(repository, posSaleForOds, "POS")
            ordNo = realOrderNo
            if (realOrderNo != null) ordId = repository.getOdsOrderByInvoiceId(realInvoiceId)?.id

            // ── Supabase Sync ────────────────────────────────────────────────
            // Awaited inline; on a successful push the sale is marked synced and
            // the sold products are pushed too.
            val recordedCommRows = repository.getCommissionsForInvoice(realInvoiceId)
            val sbSaleRows = paymentsAsRows.map { it.copy(invoiceId = realInvoiceId) }
            // The sale is already recorded at this point. An exception from ODS or sync still
            // lands in the catch, so the cart is kept and no CheckoutSuccess is emitted. If the
            // push returns false, the sale simply stays unsynced.
            val pushed = com.syterix.wipos.supabase.PushSaleBlock(
                realInvoiceId, invoice.copy(invoiceId = realInvoiceId), items, sbSaleRows, recordedCommRows)()
            if (pushed) {
                repository.markSaleAsSynced(realInvoiceId)
                // distinct() fetches and pushes each sold product once, however many lines share
                // its barcode.
                val soldBarcodes = items.map { it.barcode }.distinct()
                val updatedProducts = soldBarcodes.mapNotNull { repository.getProductByBarcode(it) }
                if (updatedProducts.isNotEmpty())
                    com.syterix.wipos.supabase.SupabaseSync.pushProducts(updatedProducts)
            }
        }

        if (!satelliteFailed) {
            // Build receipt snapshot.
            val ts   = SimpleDateFormat("dd/MM/yyyy  HH:mm", Locale.getDefault()).format(Date())
            val snap = ReceiptSnapshot(
                invoiceNumber   = realIdx,
                dateTime        = ts,
                items           = buildReceiptItems(state.cartItems, isFOC),
                subtotal        = state.subtotal,
                discountAmount  = state.discountAmount,
                discountDesc    = state.discountDesc,
                taxPercent      = state.taxPercent,
                taxAmount       = state.taxAmount,
                roundingAmount  = roundingAdj,
                total           = state.total,
                amountPaid      = totalPaid,
                changeGiven     = changeGiven,
                paymentMethod   = primaryMethod,
                payments        = payments,
                billRemark      = state.billRemark,
                cashierName     = state.cashierName,
                servedBy        = state.primaryEmployeeId?.let { id -> getEmployees().value.firstOrNull { it.employeeId == id }?.name } ?: "",
                receiptToken    = receiptToken,
                odsOrderNo      = ordNo ?: "",   // blank on the satellite path
            )

            // The cart is cleared before the success event is emitted.
            clearCart()
            _events.emit(PosEvent.CheckoutSuccess(realInvoiceId, realIdx, changeGiven, snap, ordId, ordNo))
        }

    } catch (e: Exception) {
        // Externally captured payments are handed back with the exception message so the capture
        // isn't lost silently.
        if (isExternallyCaptured) {
            _events.emit(PosEvent.PaymentCaptureUnsaved(payments, e.message ?: "Unknown error"))
        } else {
            _events.emit(PosEvent.ShowMessage("Checkout failed: ${e.message}"))
        }
    } finally {
        // Runs on every exit path, including rejected satellite sales and exceptions.
        setCheckingOut(false)
    }
}
