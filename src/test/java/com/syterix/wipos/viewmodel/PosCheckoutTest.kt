/*
 * Drives whole sales through PosViewModel and checks what reaches the local database, the receipt
 * and the cloud tables. It covers a refused empty checkout, cash rounding, a split card-and-cash
 * tender, the close-counter report and a refund. Each test fills the cart with sell(), settles it
 * with pay(), then reads results back through repo and rows(). PosTest gives every test a freshly
 * cleared database holding products 111 and 222.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.model.PaymentLine
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PosCheckoutTest : PosTest() {

    @Test
    fun emptyCartRefusedThenCashWithRoundingAndSplitCashCard() {
        // Nothing has been sold yet, so checkout must refuse before any payment leg is used;
        // awaitEvent returns the latest ShowMessage.
        vm.checkout(listOf(PaymentLine("CASH", 1.0)))
        assertEquals("Cart is empty", awaitEvent<PosEvent.ShowMessage>().message)

        // 2.50 + 1.20 + 6% tax = 3.922; cash settles 3.90 and 5.00 tendered gives 1.10 change.
        vm.setTaxPercent(6.0)
        sell("111", 1.0); sell("222", 1.0)
        val cash = pay(PaymentLine("CASH", 3.90, tendered = 5.0, change = 1.10))
        assertEquals(1.10, cash.changeGiven, 1e-9)
        // Rounding is amount settled minus amount owed: 3.90 - 3.922 = -0.022.
        assertEquals(-0.022, cash.receipt.roundingAmount, 1e-9)
        assertEquals(listOf("Kopi", "Roti"), cash.receipt.items.map { it.name })
        val inv = runBlocking { repo.getInvoiceById(cash.invoiceId) }!!
        // Values are rounded to three places before comparing, since 3.922 comes out of
        // floating-point arithmetic and would not match exactly.
        assertEquals(listOf(3.922, 5.0, 1.10), listOf(inv.totalAmount, inv.amountPaid, inv.changeGiven).map { Math.round(it * 1000) / 1000.0 })
        assertEquals("CASH", inv.paymentMethod)
        // A successful checkout empties the cart, so the next sale starts from nothing.
        assertEquals(0, cart.size)

        // 5.00 with a 3.02 card leg leaves 1.98 cash, rounded to 2.00.
        vm.setTaxPercent(0.0)
        sell("111", 2.0)
        val split = pay(PaymentLine("CARD", 3.02, reference = "APPR-9"), PaymentLine("CASH", 2.0, tendered = 5.0, change = 3.0))
        // Rounding is +0.02 (2.00 settled against 1.98 owed), and change is 5.00 - 2.00 = 3.00.
        assertEquals(listOf(0.02, 3.0), split.receipt.run { listOf(roundingAmount, changeGiven) }.map { Math.round(it * 1000) / 1000.0 })
        // Legs of two different methods make the receipt SPLIT, while each leg keeps its own
        // payment row.
        assertEquals("SPLIT", split.receipt.paymentMethod)
        assertEquals(listOf("CARD" to 3.02, "CASH" to 2.0),
            runBlocking { repo.getPaymentsForInvoice(split.invoiceId) }.sortedBy { it.sortOrder }.map { it.method to it.amount })

        // Both sales reached the cloud stand-in with their payments, and were marked synced.
        assertEquals(setOf(cash.invoiceNumber, split.invoiceNumber), rows("sales_master").map { it["invoice_number"].toString().trim('"') }.toSet())
        // One payment row for the cash sale plus two for the split sale.
        assertEquals(3, rows("sales_payments").size)
        assertEquals(1, runBlocking { repo.getInvoiceById(split.invoiceId) }!!.syncedToCloud)
    }

    @Test
    fun closeCounterReportAndARefundFoundByInvoiceNumber() {
        // Opened a second in the past, so both sales below fall after openedAt.
        val openedAt = System.currentTimeMillis() - 1000
        val session = runBlocking {
            repo.openCounterSession(openedAt, 50.0, "Ali").also {
                repo.recordCashMovement(it, "IN", 20.0, "float")
                repo.recordCashMovement(it, "PAYOUT", 5.0, "ice")
            }
        }
        sell("111", 2.0)
        val sale = pay(PaymentLine("CASH", 5.0))
        sell("222", 1.0)
        pay(PaymentLine("QR", 1.2, reference = "hp-1"))
        val z = runBlocking { vm.buildCounterReport(session, openedAt, 50.0, "Kedai Ali", null) }
        // Cash 5.00 (two Kopi) and QR 1.20 (one Roti) give a net 6.20 over two transactions; no
        // card leg was taken.
        assertEquals(listOf(5.0, 1.2, 0.0, 6.2, 2), listOf(z.cashTotal, z.qrTotal, z.cardTotal, z.netTotal, z.txCount))
        // Opening float plus cash sales plus cash in, minus payouts: 50 + 5 + 20 - 5 = 70. The QR
        // sale adds nothing to the drawer.
        assertEquals(50.0 + 5.0 + 20.0 - 5.0, z.expectedCash, 1e-9)

        // The search runs asynchronously; await keeps idling the main looper until exactly one
        // invoice matches.
        report.searchForRefund(sale.invoiceNumber)
        val found = await { report.refundSearchResults.value.singleOrNull() }
        report.loadItemsForInvoice(found.invoiceId)
        val line = await { report.expandedItems.value[found.invoiceId] }.single()
        var refundNo = ""
        // The new refund number arrives only through the callback, so the next line polls until it
        // is non-empty.
        report.processRefund(found.invoiceId, listOf(line.itemId), "Spilt", true, "", "CASH") { refundNo = it }
        await { refundNo.ifEmpty { null } }
        assertTrue(runBlocking { repo.getItemsByInvoice(found.invoiceId) }.single().isRefunded)
        // Refunding the line returns the two Kopi to stock: 48 after the sale, 50 again now.
        assertEquals(50.0, runBlocking { repo.getProductByBarcode("111") }!!.stockBalance, 1e-9)
        val receipt = runBlocking { report.buildReceiptSnapshot(refundNo) }!!
        // The refund receipt carries the negated sale total.
        assertEquals(listOf(-5.0, "CASH"), listOf(receipt.total, receipt.paymentMethod))
    }
}
