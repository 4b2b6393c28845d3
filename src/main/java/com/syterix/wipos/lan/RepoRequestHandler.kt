package com.syterix.wipos.lan

import com.syterix.wipos.db.entities.CounterSession
import com.syterix.wipos.db.entities.SalesMaster
import com.syterix.wipos.model.RefundAck
import com.syterix.wipos.model.RefundRequest
import com.syterix.wipos.model.SaleAck
import com.syterix.wipos.model.SaleEnvelope
import com.syterix.wipos.model.lanJson
import com.syterix.wipos.ods.OdsOrders
import com.syterix.wipos.ods.OdsService
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.PushSaleBlock
import com.syterix.wipos.supabase.SupabaseSync
import com.syterix.wipos.supabase.pushProducts
import com.syterix.wipos.util.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

/**
 * Hub-side [HubRequestHandler] backed by the repository plus best-effort cloud
 * pushes. Writes that arrive over the LAN are idempotent and serialized here.
 */
class RepoRequestHandler(
    internal val repo: WiPosRepository
) : HubRequestHandler {

    private val cloudScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    override suspend fun handleSale(reqJson: String): String {
        val env = SaleEnvelope.fromJson(reqJson)
        val token = env.master.receiptToken
        var recordedId = 0L

        val ack = HubWriteLock.mutex.withLock {
            // Idempotency: a token we've already recorded is a retry — hand back the
            // identical result, never a second write.
            if (token.isNotEmpty()) {
                repo.getSaleByReceiptToken(token)?.let { existing ->
                    return@withLock ackFor(existing)
                }
            }

            // Re-check stock against the hub's own balance, under the write lock.
            for (item in env.items) {
                val product = repo.getProductByBarcode(item.barcode)
                // Demand for a product is summed over every line that carries its barcode.
                val needed = env.items.filter { it.barcode == item.barcode }
                    .sumOf { it.quantitySold * it.variantQty }
                if (product != null && !product.backorderEnabled &&
                    (product.stockBalance < needed)
                ) {
                    return@withLock SaleAck.failure(
                        "insufficient_stock", item.barcode, product.productName
                    )
                }
            }

            // Receipt number allocated here on the hub, never on the cashier.
            val invoiceNumber = repo.generateNextInvoiceNumber()
            val master = env.master.copy(invoiceNumber = invoiceNumber)
            val commissions = repo.resolveCommissions(master, env.items)

            recordedId = repo.recordSale(master, env.items, env.payments, commissions)

            // Record a phone-keyed customer profile if one was captured. A failure
            // here must never fail the sale recorded above.
            master.customerPhone?.takeIf { it.isNotBlank() }?.let { phone ->
                runCatching {
                    repo.upsertCustomer(phone, master.customerName?.takeIf { it.isNotBlank() })
                }
            }

            ackFor(master.copy(invoiceId = recordedId, invoiceNumber = invoiceNumber))
        }

        if (recordedId <= 0L) return ack.toJson()

        // Push to Supabase in the background. A failure here never fails the sale;
        // SyncWorker picks it up later.
        pushSaleToCloud(recordedId, ack, env)

        // Open a kitchen ticket for an ODS-managed sale. Runs after the POS commit,
        // so the sale is never blocked by kitchen delivery.
        ack.master?.let { sale ->
            OdsOrders.onSaleCompleted(repo, sale, source = "POS")?.let { orderId ->
                val sub = sale.terminalId?.takeIf { it.isNotBlank() }?.let { "From $it" }.orEmpty()
                OdsService.instance?.notifyIncomingOrder(orderId, sub)
            }
        }

        return ack.toJson()
    }

    private fun pushSaleToCloud(invoiceId: Long, ack: SaleAck, env: SaleEnvelope) {
        cloudScope.launch {
            try {
                val commissions = repo.getCommissionsForInvoice(invoiceId)
                val pushed = PushSaleBlock(
                    invoiceId, ack.master!!, env.items, env.payments, commissions
                )()
                if (pushed) {
                    repo.markSaleAsSynced(invoiceId)
                    // Push only the products this sale actually touched.
                    val touched = env.items.map { it.barcode }.distinct()
                        .mapNotNull { repo.getProductByBarcode(it) }
                    if (touched.isNotEmpty()) SupabaseSync.pushProducts(touched)
                }
            } catch (e: Exception) {
                // Intentionally non-fatal: the local commit already happened.
                AppLogger.w(TAG, "sale cloud push deferred to SyncWorker: ${e.message}")
            }
        }
    }

    private suspend fun ackFor(master: SalesMaster): SaleAck = SaleAck(
        ok = true,
        invoiceId = master.invoiceId,
        invoiceNumber = master.invoiceNumber,
        master = master,
        items = repo.getItemsByInvoice(master.invoiceId),
        payments = repo.getPaymentsForInvoice(master.invoiceId)
    )

    private companion object {
        const val TAG = "RepoRequestHandler"

        /** How long an applied opId stays deduped. */
        const val IDEMPOTENCY_TTL_MS = 24L * 60 * 60 * 1000
    }

    override suspend fun handleRefund(reqJson: String): String {
        val req = RefundRequest.fromJson(reqJson)
        var refundId = 0L

        val ack = HubWriteLock.mutex.withLock {
            // Idempotency: an existing refund row for this token means the refund was
            // already recorded; return it instead of writing again. An empty token names no
            // refund (it would match any sale stored without one).
            if (req.receiptToken.isNotEmpty()) repo.getSaleByReceiptToken(req.receiptToken)?.let { existing ->
                val original = repo.getInvoiceById(req.originalInvoiceId)
                return@withLock RefundAck(
                    ok = true,
                    refundInvoiceId = existing.invoiceId,
                    refundInvoiceNumber = existing.invoiceNumber,
                    originalBecameRefunded = original?.status == "REFUNDED",
                    refundMaster = existing,
                    refundItems = repo.getItemsByInvoice(existing.invoiceId)
                )
            }

            val original = repo.getInvoiceById(req.originalInvoiceId)
                ?: return@withLock RefundAck.failure("original_not_found")

            val eligible = repo.getItemsByInvoice(req.originalInvoiceId)
                .filter { it.itemId in req.refundItemIds && !it.isRefunded }
            if (eligible.isEmpty()) {
                return@withLock RefundAck.failure("nothing_to_refund")
            }

            val refundAmount = eligible.sumOf { it.lineTotal }

            val newInvoiceNumber =
                "REF-${original.invoiceNumber}-${System.currentTimeMillis().toString().takeLast(6)}"

            val refundMaster = SalesMaster(
                invoiceNumber = newInvoiceNumber,
                totalAmount = -refundAmount, subtotal = -refundAmount,
                paymentMethod = req.refundMethod, transactionType = "REFUND", status = "REFUNDED",
                cashierName = req.cashierName.ifBlank { original.cashierName },
                refundReason = req.reason,
                stockReturned = req.returnStock,
                noReturnReason = if (req.returnStock) null else req.noReturnReason?.takeIf { it.isNotBlank() },
                // receipt_token is unique: a request without one gets a fresh token for its row.
                receiptToken = req.receiptToken.ifEmpty { java.util.UUID.randomUUID().toString() }
            )

            refundId = repo.processPartialRefund(
                originalInvoiceId = req.originalInvoiceId,
                refundInvoice = refundMaster,
                refundItemIds = eligible.map { it.itemId },
                returnStock = req.returnStock
            )

            // Read back the stored refund row for the ack.
            val storedRefund = repo.getInvoiceById(refundId)
            RefundAck(
                ok = true,
                refundInvoiceId = refundId,
                refundInvoiceNumber = storedRefund?.invoiceNumber ?: newInvoiceNumber,
                originalBecameRefunded = repo.getInvoiceById(req.originalInvoiceId)?.status == "REFUNDED",
                refundMaster = storedRefund,
                refundItems = repo.getItemsByInvoice(refundId)
            )
        }

        if (refundId > 0) {
            pushRefundToCloud(refundId, req.originalInvoiceId)
            if (ack.originalBecameRefunded) {
                // A full refund also closes the kitchen ticket.
                OdsOrders.onSaleClosed(repo, req.originalInvoiceId)
            }
        }

        return ack.toJson()
    }

    private fun pushRefundToCloud(refundInvoiceId: Long, originalInvoiceId: Long) {
        cloudScope.launch {
            try {
                // Re-push the original sale too, so its updated items and status
                // reach the cloud.
                val originalMaster = repo.getInvoiceById(originalInvoiceId)
                if (originalMaster != null) {
                    PushSaleBlock(
                        originalInvoiceId, originalMaster,
                        repo.getItemsByInvoice(originalInvoiceId),
                        emptyList(),
                        repo.getCommissionsForInvoice(originalInvoiceId)
                    )()
                }
                val refundMaster = repo.getInvoiceById(refundInvoiceId)
                if (refundMaster != null && PushSaleBlock(
                        refundInvoiceId, refundMaster,
                        repo.getItemsByInvoice(refundInvoiceId), emptyList(), emptyList()
                    )()
                ) {
                    repo.markSaleAsSynced(refundInvoiceId)
                }
                val touched = repo.getItemsByInvoice(refundInvoiceId)
                    .map { it.barcode }.distinct()
                    .mapNotNull { repo.getProductByBarcode(it) }
                if (touched.isNotEmpty()) SupabaseSync.pushProducts(touched)
            } catch (e: Exception) {
                AppLogger.w(TAG, "refund cloud push deferred to SyncWorker: ${e.message}")
            }
        }
    }

    /**
     * Capture (or amend) a customer profile. The cloud push runs in the background;
     * the local upsert is the source of truth.
     */
    override suspend fun handleCustomerUpsert(reqJson: String): String = HubWriteLock.mutex.withLock {
        val o = org.json.JSONObject(reqJson)
        val phone = o.optString("phone")
        if (phone.isBlank()) return@withLock """{"ok":false,"error":"missing phone"}"""
        val name = if (o.isNull("name")) null else o.optString("name").takeIf { it.isNotBlank() }
        val remark = if (o.isNull("remark")) null else o.optString("remark").takeIf { it.isNotBlank() }
        val c = repo.upsertCustomer(phone, name, remark)
        cloudScope.launch { sendCustomerToCloud(c, this@RepoRequestHandler) }
        org.json.JSONObject().put("ok", true).put("phone", c.phone)
            .put("name", c.name ?: org.json.JSONObject.NULL)
            .put("remark", c.remark ?: org.json.JSONObject.NULL)
            .put("updatedAt", c.updatedAt).toString()
    }

    override suspend fun handleSessionOpen(reqJson: String): String = HubWriteLock.mutex.withLock {
        val o = org.json.JSONObject(reqJson)
        val opId = o.optString("opId")
        // Idempotency: a retried open must not create a second shift — return the
        // stored result verbatim.
        if (opId.isNotEmpty()) {
            repo.getIdempotentResponse(opId)?.let { return@withLock it }
        }
        val sessionId = repo.openCounterSession(
            openedAt = o.getLong("openedAt"),
            openingCash = o.getDouble("openingCash"),
            cashierName = o.optString("cashierName"),
            terminalId = o.optString("terminalId"),
            terminalName = o.optString("terminalName")
        )
        val res = org.json.JSONObject().put("ok", true).put("sessionId", sessionId).toString()
        if (opId.isNotEmpty()) repo.putIdempotentResponse(opId, res)
        pruneIdempotencySoon()
        res
    }

    override suspend fun handleSessionClose(reqJson: String): String = HubWriteLock.mutex.withLock {
        val root = org.json.JSONObject(reqJson)
        val opId = root.optString("opId")
        // Idempotency: a retried close must not close the shift twice. Return the
        // stored result verbatim.
        if (opId.isNotEmpty()) {
            repo.getIdempotentResponse(opId)?.let { return@withLock it }
        }
        val session = lanJson.decodeFromString(CounterSession.serializer(), root.getString("session"))
        // Prefer the hub's stored copy of the shift for its terminal, window and
        // opening cash.
        val stored = repo.getCounterSession(session.sessionId)
        val terminalId = stored?.terminalId?.takeIf { it.isNotEmpty() } ?: session.terminalId
        val openedAt = stored?.openedAt ?: session.openedAt
        val openingCash = stored?.openingCash ?: session.openingCash
        val closedAt = session.closedAt ?: System.currentTimeMillis()
        val closing = session.closingCash ?: 0.0

        // Totals are recomputed from the hub's own sales for the shift's terminal;
        // with no terminal id, the client-supplied figures are used.
        val totals = if (terminalId.isEmpty()) {
            ShiftTotals(
                session.cashTotal, session.qrTotal, session.cardTotal,
                session.mykasihTotal, session.txCount, session.totalDiscount
            )
        } else {
            recomputeShiftTotals(terminalId, openedAt, closedAt)
        }
        val cashMoves = repo.getCashMovementTotals(session.sessionId)
        val expected = openingCash + totals.cash + cashMoves.cashIn - cashMoves.cashOut

        repo.closeCounterSession(
            sessionId = session.sessionId,
            closedAt = closedAt,
            closingCash = closing,
            cashTotal = totals.cash,
            qrTotal = totals.qr,
            cardTotal = totals.card,
            mykasihTotal = totals.mykasih,
            txCount = totals.txCount,
            totalDiscount = totals.totalDiscount,
            cashInTotal = cashMoves.cashIn,
            cashOutTotal = cashMoves.cashOut,
            variance = closing - expected
        )
        // Push the closed shift to the cloud.
        val closedSession = repo.getCounterSession(session.sessionId) ?: session
        pushSessionToCloud(closedSession)

        val res = org.json.JSONObject().put("ok", true).toString()
        if (opId.isNotEmpty()) repo.putIdempotentResponse(opId, res)
        pruneIdempotencySoon()
        res
    }

    /** Per-shift totals, recomputed on the hub or taken from the client. */
    private data class ShiftTotals(
        val cash: Double,
        val qr: Double,
        val card: Double,
        val mykasih: Double,
        val txCount: Int,
        val totalDiscount: Double
    )

    /**
     * Recomputes shift totals from this hub's completed invoices and payments for
     * [terminalId] between [from] and [to].
     */
    private suspend fun recomputeShiftTotals(
        terminalId: String, from: Long, to: Long
    ): ShiftTotals {
        val invoices = repo.getCompletedInvoicesInRangeForTerminal(from, to, terminalId)
        val byMethod = repo.getPaymentTotalsInRangeForTerminal(from, to, terminalId)
        fun bucket(m: String) = byMethod.find { it.method.equals(m, true) }?.total ?: 0.0
        return ShiftTotals(
            cash = bucket("CASH"),
            qr = bucket("QR"),
            card = bucket("CARD"),
            mykasih = bucket("MYKASIH"),
            txCount = invoices.size,
            totalDiscount = invoices.sumOf { it.discountAmount }
        )
    }

    private fun pushSessionToCloud(session: CounterSession) {
        cloudScope.launch { com.syterix.wipos.lan.sendSessionToCloud(session, this@RepoRequestHandler) }
    }

    override suspend fun handleCash(reqJson: String): String = HubWriteLock.mutex.withLock {
        val o = org.json.JSONObject(reqJson)
        val opId = o.optString("opId")
        // Idempotency: a retried payout/paid-in must not move cash twice.
        if (opId.isNotEmpty()) {
            repo.getIdempotentResponse(opId)?.let { return@withLock it }
        }
        repo.recordCashMovement(
            sessionId = o.getLong("sessionId"),
            type = o.getString("type"),
            amount = o.getDouble("amount"),
            reason = o.optString("reason")
        )
        val res = org.json.JSONObject().put("ok", true).toString()
        if (opId.isNotEmpty()) repo.putIdempotentResponse(opId, res)
        pruneIdempotencySoon()
        res
    }

    // Idempotency stays bounded off the hot path: prune rows older than the
    // retention window in the background, never inline under the lock.
    private fun pruneIdempotencySoon() {
        cloudScope.launch {
            runCatching {
                repo.pruneIdempotency(System.currentTimeMillis() - IDEMPOTENCY_TTL_MS)
            }
        }
    }
}
