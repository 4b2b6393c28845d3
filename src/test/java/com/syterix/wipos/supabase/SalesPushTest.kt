/*
 * Pushes a sale, its refund, a restock and counter, kiosk and food-and-beverage sessions through
 * the push blocks, then counts the rows in each stub table. It reads back only what the fetch
 * functions return. The second test shows that a close-counter report email can be requested only
 * for a counter session that has already been pushed.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.*
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SalesPushTest : CloudTest() {

    /**
     * Paid 10.0 against a total of 7.0, so changeGiven is 10.0 − 7.0 = 3.0.
     */
    private val sale = SalesMaster(invoiceNumber = "INV-5", subtotal = 7.0, totalAmount = 7.0, amountPaid = 10.0, changeGiven = 3.0)
    /**
     * Two at 3.5 makes a lineTotal of 7.0, equal to the sale's subtotal.
     */
    private val items = listOf(
        SalesItem(invoiceId = 5, barcode = "8801", productNameSnapshot = "Teh", quantitySold = 2.0, unitCost = 1.0, unitPrice = 3.5, lineTotal = 7.0),
    )

    @Test
    fun saleRefundRestockAndSessionsReachTheCloud() = runBlocking {
        val cash = SalesPayment(invoiceId = 5, method = "CASH", amount = 7.0, tendered = 10.0, changeGiven = 3.0)
        val commission = SalesItemCommission(invoiceId = 5, itemId = 11, employeeId = "e1", percentSnapshot = 10.0,
            basisSnapshot = "LINE_TOTAL", baseAmount = 7.0, commissionAmount = 0.7)
        // The second push replaces the first, so the counts below see one set of rows for invoice
        // 5.
        repeat(2) { assertTrue(PushSaleBlock(5, sale, items, listOf(cash), listOf(commission))()) } // a re-push replaces
        // The refund points back to invoice 5 and is pushed under local id 6.
        val refund = sale.copy(invoiceNumber = "RF-6", transactionType = "REFUND", status = "REFUNDED", originalInvoiceId = 5)
        // The refund reuses the sale's item, marked as refunded for its full quantity of 2.
        assertTrue(PushSaleBlock(6, refund, items.map { it.copy(isRefunded = true, refundedQty = 2.0) }, emptyList(), emptyList())())
        PushRestockBlock(9, RestockMaster(restockNumber = "RS-9", supplierName = "Borong"),
            listOf(RestockItem(barcode = "8801", productNameSnapshot = "Teh", qty = 24.0, unitCost = 0.9)))()
        assertTrue(PushSessionBlock(3, CounterSession(openedAt = 1000, cashTotal = 7.0, terminalName = "Counter 1"))())
        assertTrue(pushKioskSession(4, KioskSession(openedAt = 2000, kioskName = "Kiosk A")))
        assertTrue(pushFnbOrder(8, FnbOrder(tableId = 1, covers = 2), "T1",
            listOf(FnbOrderItem(orderId = 8, productBarcode = "8801", productNameSnapshot = "Teh", unitPrice = 3.5, lineTotal = 3.5))))

        // Two sales rows and two item rows come from the sale plus the refund. There is one
        // payment and one commission, since the refund pushed none and the re-push replaced.
        assertEquals(listOf(2, 2, 1, 1), listOf("sales_master", "sales_items", "sales_payments", "sales_item_commissions").map { rows(it).size })
        assertEquals(listOf(1, 1, 1, 1, 1, 1), listOf("restock_master", "restock_items", "counter_sessions", "kiosk_sessions", "fnb_orders", "fnb_order_items").map { rows(it).size })

        // Read back: only the completed sale, with its lines and payment.
        val (sales, complete) = SupabaseSync.fetchCloudSales()
        // Complete means the fetch covered every row.
        assertTrue(complete)
        // The refund is left out of the fetch. The sale keeps its local id 5 and comes back marked
        // synced.
        assertEquals(listOf(CloudSaleRecord(5, sale.copy(syncedToCloud = 1))), sales)
        // Items and payments are keyed by the sale's id and come back with invoiceId reset to 0.
        assertEquals(mapOf(5L to items.map { it.copy(invoiceId = 0) }), SupabaseSync.fetchCloudSalesItems(listOf(5)))
        assertEquals(mapOf(5L to listOf(cash.copy(invoiceId = 0))), SupabaseSync.fetchCloudSalesPayments(listOf(5)))
    }

    @Test
    fun closeCounterReportEmailIsRequestedForAPushedSession() = runBlocking {
        val session = CounterSession(openedAt = 1000, closedAt = 5000, status = "CLOSED")
        // Returns false while the cloud holds no row for this session.
        assertFalse(SendCloseCounterReportEmailBlock(session.deviceSessionUuid)()) // not pushed yet
        assertTrue(PushSessionBlock(3, session)())
        assertTrue(SendCloseCounterReportEmailBlock(session.deviceSessionUuid)())
        // The stored value is JSON text, so the quotes are trimmed before comparing.
        assertEquals(session.deviceSessionUuid, rows("report_emails").single()["device_session_uuid"].toString().trim('"'))
    }
}
