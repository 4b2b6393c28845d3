/*
 * Runs SyncWorker twice over the app's database instance with one sale, one closed counter session
 * and one kiosk session waiting to upload. The first run uses an unreachable base URL: it must ask
 * for a retry, leave all three unsynced, and flag an error in SyncManager.syncInfo. The second run
 * points at the CloudTest stub: it must succeed, mark everything synced, and write the sale's
 * master, item and payment rows, both sessions, and the product's reduced stock to the cloud.
 */
package com.syterix.wipos.sync

import androidx.work.ListenableWorker.Result
import androidx.work.testing.TestListenableWorkerBuilder
import com.syterix.wipos.db.WiPosDatabase
import com.syterix.wipos.db.entities.*
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.CloudTest
import com.syterix.wipos.supabase.SupabaseAuth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyncWorkerTest : CloudTest() {

    @Test
    fun aRunRetriesUnsyncedRowsAndMarksThemSynced() = runBlocking {
        val db = WiPosDatabase.getInstance(ctx)
        val repo = WiPosRepository(db)
        db.productDao().insertProduct(Product("A", "Apple", sellingPrice = 3.0, stockBalance = 5.0))
        db.recordSale(SalesMaster(invoiceNumber = "INV-1", totalAmount = 3.0, amountPaid = 3.0, receiptToken = "t1"),
            listOf(SalesItem(invoiceId = 0, barcode = "A", productNameSnapshot = "Apple", quantitySold = 1.0, unitCost = 1.0, unitPrice = 3.0, lineTotal = 3.0)),
            listOf(SalesPayment(invoiceId = 0, method = "CASH", amount = 3.0)))
        db.counterSessionDao().insert(CounterSession(openedAt = 1, closedAt = 2, status = "CLOSED"))
        db.kioskSessionDao().insert(KioskSession(openedAt = 1))
        val worker = TestListenableWorkerBuilder<SyncWorker>(ctx).build()
        // Counts unsynced sales, counter sessions and kiosk sessions, in that order, so each
        // assertion below checks all three at once.
        fun unsynced() = runBlocking { listOf(repo.getUnsyncedSales().size, repo.getUnsyncedSessions().size, repo.getUnsyncedKioskSessions().size) }

        System.setProperty(SupabaseAuth.BASE_URL_PROPERTY, "http://127.0.0.1:1") // the cloud is out of reach
        assertEquals(Result.retry(), worker.doWork())
        assertEquals(listOf(1, 1, 1), unsynced())
        // The failed run leaves the error flag set in the shared sync state as well as returning
        // retry.
        assertEquals(PosSyncInfo(hasError = true), SyncManager.syncInfo.value)

        System.setProperty(SupabaseAuth.BASE_URL_PROPERTY, stub.url)
        assertEquals(Result.success(), worker.doWork())
        assertEquals(listOf(0, 0, 0), unsynced())
        // One row each for the sale's master, its single item, its single payment, and the two
        // sessions.
        assertEquals(listOf(1, 1, 1, 1, 1), listOf("sales_master", "sales_items", "sales_payments", "counter_sessions", "kiosk_sessions").map { rows(it).size })
        // The product started with 5.0 in stock and the sale sold 1.0, so the cloud copy shows 5.0
        // − 1.0 = 4.0.
        assertEquals(4.0, rows("products").single()["stock_balance"].toString().toDouble(), 0.0) // the sold stock follows
    }
}
