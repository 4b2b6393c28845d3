/*
 * Drives the sales report and transactions screens over products and sales written straight to the
 * database, using the inherited db, vm, click, type, until and shown helpers. The sale helper
 * turns (name, qty, price) triples into a master row, its items and one payment, so each test can
 * lay out a bill in one line and check the figures the screens derive from it. One test checks
 * totals, payment methods and top products, first for the range shown on opening and then for Last
 * Month. The other reprints a transaction and refunds one of its lines, down to the restored
 * stock.
 */
package com.syterix.wipos.ui.report

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.performClick
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.db.entities.SalesItem
import com.syterix.wipos.db.entities.SalesMaster
import com.syterix.wipos.db.entities.SalesPayment
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.ui.inventory.BackOfficeTest
import com.syterix.wipos.viewmodel.SalesReportViewModel
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReportScreensTest : BackOfficeTest() {
    /** A completed sale at [at]: (name, qty, price) lines, one payment, [discount] off the bill. */
    private fun sale(no: String, at: Long, method: String, vararg lines: Triple<String, Double, Double>, discount: Double = 0.0) = db {
        // The total and the single payment are both the subtotal less the discount. For example,
        // INV-1 is 2 × 5 + 2 × 5 = 20, less 2 gives 18, which is the CASH figure asserted below.
        val subtotal = lines.sumOf { it.second * it.third }
        // Items and the payment are built with invoiceId 0, and the refund test later finds its
        // items under invoice 1.
        recordSale(
            SalesMaster(invoiceNumber = no, timestamp = at, createdAt = at, subtotal = subtotal, discountAmount = discount,
                totalAmount = subtotal - discount, paymentMethod = method, cashierName = "Siti", receiptToken = no),
            lines.map { (name, qty, price) ->
                SalesItem(invoiceId = 0, barcode = name.take(1), productNameSnapshot = name, quantitySold = qty,
                    unitCost = 1.0, unitPrice = price, lineTotal = qty * price, createdAt = at)
            },
            listOf(SalesPayment(invoiceId = 0, method = method, amount = subtotal - discount)),
        )
    }
    /**
     * Each barcode is the product's first letter (K, T, N), the same key sale() puts on its lines,
     * and every product starts with 10 in stock.
     */
    private fun seedProducts() = db { upsertProducts(listOf("Kopi", "Teh", "Nasi").map { Product(it.take(1), it, stockBalance = 10.0) }) }
    /**
     * Matching only inside a dialog avoids hitting the same label, such as Teh or Refund, on the
     * screen behind it.
     */
    private fun inDialog(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog())).performClick()

    @Test
    fun salesReportForADayRangeWithTotalsTopProductsAndPaymentMethods() {
        activate()
        seedProducts()
        val now = System.currentTimeMillis()
        // The 15th of the previous month, so INV-0 falls in Last Month but not in the range shown
        // first.
        val lastMonth = Calendar.getInstance().apply { add(Calendar.MONTH, -1); set(Calendar.DAY_OF_MONTH, 15) }.timeInMillis
        sale("INV-1", now, "CASH", Triple("Kopi", 2.0, 5.0), Triple("Teh", 2.0, 5.0), discount = 2.0)
        sale("INV-2", now, "QR", Triple("Kopi", 2.0, 5.0))
        sale("INV-0", lastMonth, "CARD", Triple("Nasi", 5.0, 10.0))
        compose.setContent { SalesReportScreen(vm(), AppSettings(), false, false, false, onBack = {}, onPrintReceipt = {}) }

        until { shown("RM 28.00") }
        // Net 30 less the 2.00 bill discount; cash 18 and QR 10; Kopi sold 4 for 20.
        listOf("CASH", "RM 18.00", "QR", "RM 10.00", "Kopi × 4", "RM 20.00", "Teh × 2", "Siti").forEach { assertTrue(it, shown(it)) }
        assertFalse(shown("Nasi"))

        click("Last Month")
        // Last Month holds only INV-0: 5 Nasi at 10 is 50, paid by CARD, with none of this month's
        // Kopi.
        until { shown("RM 50.00") && shown("Nasi × 5") && shown("CARD") }
        assertFalse(shown("Kopi"))
    }

    @Test
    fun transactionsListWithARefundAndAReprint() {
        activate()
        seedProducts()
        // One cash bill: 2 Kopi at 5 and 1 Teh at 3, which is 13 in all.
        sale("INV-7", System.currentTimeMillis(), "CASH", Triple("Kopi", 2.0, 5.0), Triple("Teh", 1.0, 3.0))
        val report = vm<SalesReportViewModel>()
        val printed = mutableListOf<String>()
        compose.setContent { TransactionsScreen(report, AppSettings(), onPrintReceipt = { printed += it }) }
        until { shown("INV-7") }
        click("INV-7")
        until { shown("1 × Teh") }
        click("Reprint")
        // Reprint hands the invoice number to onPrintReceipt exactly once.
        assertEquals(listOf("INV-7"), printed)
        assertNotNull(runBlocking { report.buildReceiptSnapshot("INV-7") })

        click("Refund")
        inDialog("Teh")
        type("Reason", "Spilt")
        inDialog("Continue")
        // After Teh and a reason are given, the dialog offers RM 3.00 (one Teh at 3) and asks for
        // a refund method.
        until { shown("RM 3.00") && shown("Refund Method") }
        inDialog("Refund")
        // Looks the sale up as invoice 1 and waits until its Teh line, and only that line, is
        // flagged refunded.
        until { db { getItemsByInvoice(1) }.single { it.productNameSnapshot == "Teh" }.isRefunded }
        // The sale took one Teh out of stock; the refund puts it back.
        until { db { getProductByBarcode("T") }!!.stockBalance == 10.0 }
        until { shown("Teh (refunded)") }
    }
}
