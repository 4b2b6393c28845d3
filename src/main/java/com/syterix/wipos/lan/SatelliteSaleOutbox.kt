/*
 * Sends satellite-till sales to the Main till over the LAN, and falls back to a local offline
 * queue when Main gives no usable answer. submit tries LanClient first and, on acceptance, records
 * Main's copy of the sale locally; otherwise it stores the sale as pending and starts a background
 * flush. flush replays pending rows in order under a mutex, promoting accepted rows and parking
 * rejected ones. Both paths end in refreshStatus, which republishes the pending and rejected
 * counts through status.
 */
package com.syterix.wipos.lan

import android.content.Context
import com.syterix.wipos.db.WiPosDatabase
import com.syterix.wipos.model.SaleEnvelope
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.util.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex

object SatelliteSaleOutbox {

    private const val TAG = "SatelliteSaleOutbox"

    sealed interface Result {
        data class Committed(val invoiceId: Long, val invoiceNumber: String) : Result
        data class Queued(val invoiceId: Long) : Result
        data class Rejected(val reason: String, val name: String) : Result
    }

    /**
     * hasWork is true if either count is nonzero, so pending 0 with rejected 1 still reports work.
     */
    data class Status(val pending: Int = 0, val rejected: Int = 0) {
        val hasWork get() = pending > 0 || rejected > 0
    }

    @Volatile private var repoRef: WiPosRepository? = null

    /**
     * Builds the repository from the application context on first use, then returns the cached
     * instance.
     */
    private fun repo(ctx: Context): WiPosRepository {
        val existing = repoRef
        if (existing != null) return existing
        val r = WiPosRepository(WiPosDatabase.getInstance(ctx.applicationContext))
        repoRef = r
        return r
    }

    private val _status = MutableStateFlow(Status())
    val status: StateFlow<Status> = _status.asStateFlow()

    private val flushMutex = Mutex()
    /**
     * The SupervisorJob keeps a failed launch from cancelling the scope, so later flush launches
     * still run.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    suspend fun submit(ctx: Context, env: SaleEnvelope): Result {
        val r = repo(ctx)
        if (LanClient.isConnected()) {
            val ack = LanClient.completeSale(env).getOrNull()
            if (ack != null) {
                // An ok answer with a null master is not returned here, so the sale drops through
                // to the offline queue.
                if (ack.ok && ack.master != null) {
                    r.insertRemoteSale(ack.master, ack.items, ack.payments)
                    refreshStatus(ctx)
                    return Result.Committed(ack.master.invoiceId, ack.master.invoiceNumber)
                }
                // A rejection goes straight back to the caller and is never queued.
                if (!ack.ok) return Result.Rejected(ack.error, ack.name)
            }
            // No usable answer from Main: fall through to the offline queue.
        }
        val localId = r.insertSatellitePendingSale(env.master, env.items, env.payments)
        AppLogger.w(TAG, "sale ${env.master.receiptToken} queued offline (local id $localId)")
        refreshStatus(ctx)
        // Flushing right after queuing lets this sale and any older ones go out if Main is
        // reachable again; runCatching discards any failure.
        scope.launch { runCatching { flush(ctx) } }
        return Result.Queued(localId)
    }

    fun requestFlush(ctx: Context) {
        // The application context is taken before launching, so the coroutine holds it rather than
        // the caller's context.
        val app = ctx.applicationContext
        scope.launch { runCatching { flush(app) } }
    }

    // Sends the queued sales to Main one by one and stops at the first one
    // that gets no answer.
    suspend fun flush(ctx: Context) {
        if (!SupabaseAuth.isSatellite()) return
        // tryLock does not wait, so a call made while another flush is running returns at once and
        // does nothing.
        if (!flushMutex.tryLock()) return
        try {
            val r = repo(ctx)
            val queued = r.getSatellitePendingSales()
            // This return still runs the finally block, which releases the lock and refreshes
            // status.
            if (queued.isEmpty()) return
            AppLogger.i(TAG, "flushing ${queued.size} queued sale(s) to Main")

            for (row in queued) {
                // Breaking here leaves this row and every later row queued, so the order is kept
                // for the next flush.
                if (!LanClient.isConnected()) break
                // Rebuild the envelope without the local id, number and queue flags.
                val master = row.copy(
                    invoiceId = 0L, invoiceNumber = "",
                    syncedToCloud = 0, satellitePending = 0
                )
                val items = r.getItemsByInvoice(row.invoiceId).map {
                    it.copy(invoiceId = 0L)
                }
                val payments = r.getPaymentsForInvoice(row.invoiceId).map {
                    it.copy(invoiceId = 0L)
                }

                val ack = LanClient.completeSale(SaleEnvelope(master, items, payments)).getOrNull()
                if (ack == null) {
                    // Offline again - retry later, in order.
                    break
                }
                if (ack.ok && ack.master != null) {
                    // The local row keeps its id and takes the invoice number that Main assigned.
                    r.promoteSatellitePendingSale(row.invoiceId, ack.master.invoiceNumber)
                    AppLogger.i(TAG, "queued sale ${row.receiptToken} accepted as ${ack.master.invoiceNumber}")
                } else if (!ack.ok) {
                    // Main rejected the sale. Do NOT drop it -
                    // the customer paid on this till. Park it for a human.
                    r.markSatellitePendingRejected(row.invoiceId)
                    AppLogger.e(TAG, "Main REJECTED queued sale ${row.receiptToken}: ${ack.error} \u2014 needs manual reconciliation (money already taken on this till)")
                } else {
                    // Accepted without a master: back off rather than spin.
                    break
                }
            }
        } catch (e: Exception) {
            AppLogger.w(TAG, "flush aborted: ${e.message}")
        } finally {
            // Only the call that won tryLock reaches this point, so this unlock always matches
            // that lock.
            flushMutex.unlock()
            refreshStatus(ctx)
        }
    }

    suspend fun refreshStatus(ctx: Context) {
        val r = repo(ctx)
        // Flag value 1 is counted as pending and flag value 2 as rejected.
        _status.value = Status(
            pending = r.countSatellitePending(1),
            rejected = r.countSatellitePending(2)
        )
    }
}
