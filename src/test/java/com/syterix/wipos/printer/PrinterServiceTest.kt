/*
 * Sends each PrinterService job type to a FakeNetworkPrinter over loopback TCP and checks the
 * bytes or text that arrive: customer receipts at two paper widths, the drawer kick, copies,
 * kitchen routing by category, F&B bills, order chits, closing, sales and MyKasih reports, the
 * settings test print and a refused connection. settings() points a NETWORK printer at the fake's
 * port, and receipt and fnbItem are the shared fixtures. Each job arrives as one connection, so
 * nextJob returns one job at a time in order and a null within a short wait shows nothing more was
 * sent.
 */
package com.syterix.wipos.printer

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.syterix.wipos.db.entities.FnbOrderItem
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.model.CloseCounterReport
import com.syterix.wipos.model.KitchenPrinter
import com.syterix.wipos.model.ReceiptItem
import com.syterix.wipos.model.ReceiptSnapshot
import com.syterix.wipos.printer.PrinterService.PrintResult
import com.syterix.wipos.receipt.ReceiptRenderer
import com.syterix.wipos.ui.report.SalesSummary
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.ServerSocket

/** Each job prints to a [FakeNetworkPrinter] and the test reads the bytes that arrive. */
@RunWith(RobolectricTestRunner::class)
class PrinterServiceTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * JUnit makes a new instance per test method, so each test gets its own fake on its own port,
     * closed in close().
     */
    private val printer = FakeNetworkPrinter()

    @After fun close() = printer.close()

    /**
     * The port parameter lets a test aim at a port with nothing listening.
     */
    private fun settings(port: Int = printer.port) = AppSettings(
        storeName = "Kedai Ali", printerEnabled = true, printerType = "NETWORK",
        printerAddress = "127.0.0.1", networkPort = port,
    )

    /**
     * Two at 5.0 give the 10.0 total; 20.0 paid leaves 10.0 change, and A17 is the order number
     * printed on receipts and chits.
     */
    private val receipt = ReceiptSnapshot(
        invoiceNumber = "INV-0042", dateTime = "01/02/2025  10:30",
        items = listOf(ReceiptItem("Nasi Lemak", 2.0, "pcs", 5.0, 0.0, lineTotal = 10.0)),
        subtotal = 10.0, discountAmount = 0.0, discountDesc = "", total = 10.0,
        amountPaid = 20.0, changeGiven = 10.0, paymentMethod = "CASH", billRemark = "",
        odsOrderNo = "A17",
    )

    /**
     * lineTotal is 5.0 times qty, so two of an item come to 10.0.
     */
    private fun fnbItem(name: String, barcode: String, qty: Double = 1.0, mods: String = "", note: String = "") =
        FnbOrderItem(orderId = 1, productBarcode = barcode, productNameSnapshot = name, qty = qty,
            unitPrice = 5.0, modifierNamesSnapshot = mods, note = note, lineTotal = 5.0 * qty)

    @Test
    fun customerReceiptFromTemplateOn58And80mm() = runBlocking {
        // 58mm paper gives 32 columns and 80mm gives 48; each width is its own job.
        for ((width, cols) in listOf("58mm" to 32, "80mm" to 48)) {
            val result = PrinterService.printReceipt(context, settings().copy(paperWidth = width), receipt)
            assertEquals(PrintResult.Success, result)
            val bytes = printer.nextJob()!!
            val text = bytes.toString(Charsets.ISO_8859_1)
            assertTrue(text.startsWith("\u001B@"))                       // ESC @
            assertTrue(text.endsWith("\u001DVB\u0000"))                  // GS V 66 0: feed and cut
            assertTrue("Kedai Ali" in text)
            // twoColText pads name and amount to the column count, so this check follows each
            // paper width.
            assertTrue(ReceiptRenderer.twoColText("Nasi Lemak", "RM 10.00", cols) in text)
            assertTrue("2 x RM5.00" in text && "TOTAL" in text && "CASH" in text)
            assertTrue("Order No:" in text && "A17" in text)
            assertTrue("\u001Dk\u0049\u000A{BINV-0042" in text)         // GS k 73 n: Code128 barcode
        }
    }

    @Test
    fun drawerKickSendsOnlyThePulse() = runBlocking {
        assertEquals(PrintResult.Success, PrinterService.openDrawer(context, settings()))
        // The job is exactly the five pulse bytes, with nothing sent before or after them.
        assertArrayEquals(byteArrayOf(0x1B, 0x70, 0x00, 0x19, 0xFA.toByte()), printer.nextJob())
    }

    @Test
    fun printsEachCopyAndNothingWhenPrintingIsOff() = runBlocking {
        // Two copies arrive as two separate, byte-identical jobs; a third poll within 300 ms finds
        // nothing.
        PrinterService.printReceipt(context, settings().copy(printCopies = 2), receipt)
        val first = printer.nextJob()!!
        assertArrayEquals(first, printer.nextJob())
        assertNull(printer.nextJob(300))

        // With printing off both jobs fail and nothing reaches the printer.
        val off = PrinterService.printReceipt(context, settings().copy(printerEnabled = false), receipt)
        assertTrue(off is PrintResult.Failure)
        assertFalse(PrinterService.openDrawer(context, settings().copy(printerEnabled = false)) == PrintResult.Success)
        assertNull(printer.nextJob(300))
    }

    @Test
    fun kitchenChitGoesToTheMatchingKitchenPrinterOnly() = runBlocking {
        // Two more fakes stand for the bar and kitchen printers; use closes them when the test
        // ends.
        FakeNetworkPrinter().use { bar ->
            FakeNetworkPrinter().use { kitchen ->
                val s = settings().copy(fnbKitchenPrinters = listOf(
                    KitchenPrinter(name = "Bar", address = "127.0.0.1", port = bar.port, printMode = "CATEGORY", categories = listOf("Drinks")),
                    KitchenPrinter(name = "Kitchen", address = "127.0.0.1", port = kitchen.port, printMode = "CATEGORY", categories = listOf("Food")),
                ))
                val items = listOf(
                    fnbItem("Nasi Lemak", "F1", qty = 2.0, mods = "Spicy, No Egg", note = "Less rice"),
                    fnbItem("Teh Tarik", "D1"),
                )
                // The map gives each barcode's category: F1 is Food, routed to Kitchen, and D1 is
                // Drinks, routed to Bar.
                val result = PrinterService.printKitchenChit(context, s, "Table 5", items, mapOf("F1" to "Food", "D1" to "Drinks"))
                assertEquals(PrintResult.Success, result)

                val food = kitchen.nextText()!!
                assertTrue("ORDER: Table 5" in food && "2 x Nasi Lemak" in food)
                // The comma-separated modifiers print as bracketed tags and the note gets a NOTE
                // prefix.
                assertTrue("[Spicy] [No Egg]" in food && "NOTE: Less rice" in food)
                assertFalse("Teh Tarik" in food)
                val drinks = bar.nextText()!!
                assertTrue("1 x Teh Tarik" in drinks && "Nasi Lemak" !in drinks)
                assertNull(printer.nextJob(300))                        // not the receipt printer
            }
        }
    }

    @Test
    fun fnbBillAndKioskOrderChit() = runBlocking {
        val items = listOf(fnbItem("Nasi Lemak", "F1", qty = 2.0, mods = "Spicy"), fnbItem("Teh Tarik", "D1"))
        // Subtotal 15.0 is 2 x 5 plus 5; tax at 6% is 0.90, making 15.90.
        assertEquals(PrintResult.Success, PrinterService.printFnbBill(context, settings(), "Table 5", items, 15.0, 6.0))
        val bill = printer.nextText()!!
        assertTrue("BILL" in bill && "Table 5" in bill)
        // Modifiers follow the name in parentheses, and the line is padded to 48 columns as in the
        // 80mm case.
        assertTrue(ReceiptRenderer.twoColText("Nasi Lemak (Spicy)", "RM 10.00", 48) in bill)
        assertTrue("Tax (6%)" in bill && "RM 0.90" in bill && "RM 15.90" in bill)

        // The order chit is printed from the same receipt snapshot used for customer receipts.
        assertEquals(PrintResult.Success, PrinterService.printOrderChit(context, settings(), receipt))
        val chit = printer.nextText()!!
        assertTrue("ORDER CHIT" in chit && "A17" in chit && "2 x Nasi Lemak" in chit)
        assertFalse("RM" in chit)                                       // no prices on the chit
    }

    @Test
    fun closeCounterSalesAndMyKasihReports() = runBlocking {
        // Opening cash 100 plus cash takings 50 is 150, which matches the counted 150, hence
        // Balanced; QR takings do not enter the drawer.
        val report = CloseCounterReport(
            storeName = "Kedai Ali", openedAt = 0L, closedAt = 3_600_000L, openingCash = 100.0,
            cashTotal = 50.0, qrTotal = 20.0, cardTotal = 0.0, netTotal = 70.0, txCount = 3,
            totalDiscount = 0.0, actualCash = 150.0,
        )
        assertEquals(PrintResult.Success, PrinterService.printCloseReport(context, settings(), report))
        val z = printer.nextText()!!
        assertTrue("COUNTER CLOSING REPORT" in z && "RM 150.00" in z && "Balanced" in z)

        val summary = SalesSummary(totalRevenue = 120.0, transactionCount = 4, cashRevenue = 80.0,
            qrRevenue = 40.0, cardRevenue = 0.0, totalItemDiscount = 5.0, totalBillDiscount = 0.0)
        assertEquals(PrintResult.Success, PrinterService.printSalesReport(context, settings(), 0L, 86_400_000L, summary))
        val sales = printer.nextText()!!
        // 115.00 is the 120 revenue less the 5 item discount, with no bill discount.
        assertTrue("SALES REPORT" in sales && "RM 115.00" in sales)

        // 12.5 plus 7.5 makes the 20.00 total on the summary.
        val kasih = listOf("INV-1" to 12.5, "INV-2" to 7.5)
        assertEquals(PrintResult.Success, PrinterService.printMyKasihSummary(context, settings(), 0L, 86_400_000L, kasih))
        val myKasih = printer.nextText()!!
        assertTrue("MYKASIH SUMMARY" in myKasih && "INV-2" in myKasih && "RM 20.00" in myKasih)
    }

    @Test
    fun testPrintFromSettings() = runBlocking {
        // Settings' test print works before printing is switched on.
        val result = PrinterService.testPrint(context, settings().copy(printerEnabled = false, printerType = "NETWORK"))
        assertEquals(PrintResult.Success, result)
        val text = printer.nextText()!!
        // The test print reports the configured port back in its text.
        assertTrue("*** TEST PRINT ***" in text && "Port    : ${printer.port}" in text && "Connection OK" in text)
    }

    @Test
    fun failedConnectionReturnsTheError() = runBlocking {
        // Binding and closing at once leaves a port with nothing listening, so the connection is
        // refused.
        val closedPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        val result = PrinterService.printReceipt(context, settings(port = closedPort), receipt)
        assertTrue(result is PrintResult.Failure)
        assertTrue((result as PrintResult.Failure).message.startsWith("Network connection failed"))
    }
}
