/*
 * End-to-end Robolectric tests that launch MainActivity on a tablet-sized screen and drive
 * checkout through Compose semantics. They cover the customer display after a cash sale, a cash
 * refund that prints and kicks the drawer, a sale void gated by the admin passcode, the
 * calculator's manual item, and F&B modifier selection. till activates the device and stores the
 * Kopi product plus settings that open the counter, set the admin passcode and point a network
 * printer at a local FakeNetworkPrinter. It then launches the activity and waits for Kopi before
 * running the test body. Printed bytes are read back with job(), one print job per call, in the
 * order they were sent.
 */
package com.syterix.wipos.shell

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.syterix.wipos.MainActivity
import com.syterix.wipos.db.entities.FnbTable
import com.syterix.wipos.db.entities.Modifier
import com.syterix.wipos.db.entities.ModifierGroup
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.db.entities.ProductModifierGroup
import com.syterix.wipos.printer.FakeNetworkPrinter
import com.syterix.wipos.repository.SettingsRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDisplayManager

/** Issue 18 on an activated tablet till, from MainActivity: an open counter, Kopi RM 2.50 (10 in stock). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp")
class CheckoutLooseEndsTest : ShellTest() {
    /**
     * One printer per test instance; closePrinter shuts it down after each test.
     */
    private val printer = FakeNetworkPrinter()

    @After
    fun closePrinter() = printer.close()

    /**
     * Settings are saved before launch so the activity reads them on its first start. The Kopi
     * stock of 10 is the figure the void test expects to see restored.
     */
    private fun till(block: (ActivityScenario<MainActivity>) -> Unit) {
        activateTill()
        runBlocking {
            repo.upsertProducts(listOf(Product("111", "Kopi", sellingPrice = 2.5, stockBalance = 10.0)))
            SettingsRepository(ctx).run {
                // Copying the current settings keeps every other value and changes only the till
                // options listed here.
                save(getSettings().copy(counterIsOpen = true, adminPasscode = "9999", customerDisplayEnabled = true,
                    printerEnabled = true, printerType = "NETWORK", printerAddress = "127.0.0.1", networkPort = printer.port,
                    autoPrint = true, autoOpenDrawerOnCash = true))
            }
        }
        ActivityScenario.launch(MainActivity::class.java).use { waitFor("Kopi"); block(it) }
    }

    /**
     * Limits the click to a clickable node inside a dialog, so a button with the same label behind
     * the dialog is not the one hit.
     */
    private fun inDialog(text: String) = compose.onNode(hasText(text) and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
    /**
     * Matches an editable node whose text contains the label, which is how the fields here are
     * found.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label, substring = true))
    /**
     * Sells one Kopi at RM 2.50 for 5 in cash, returning once Done is shown.
     */
    private fun sellKopiForCash() {
        click("Kopi")
        compose.onNode(hasText("Pay RM 2.50", substring = true) and hasClickAction()).performClick()
        field("Cash tendered").performTextInput("5")
        click("Confirm Payment")
        waitFor("Done")
    }
    /**
     * single() fails unless exactly one invoice is stored, which is the case right after the first
     * sale.
     */
    private fun sale() = runBlocking { repo.observeAllInvoices().first() }.single()
    private fun more() = compose.onNodeWithContentDescription("More").performClick()
    /** The printer's next job, running the main looper meanwhile (printing starts there). */
    private fun job(): ByteArray {
        // Calls nextJob(20) repeatedly inside waitUntil, which keeps the main looper running
        // between calls, and gives up after 15 000 ms.
        var bytes: ByteArray? = null
        compose.waitUntil(15_000) { bytes = printer.nextJob(20); bytes != null }
        return bytes!!
    }
    /**
     * The exact bytes the tests expect as the job that follows a cash sale's or cash refund's
     * receipt.
     */
    private val drawerKick = byteArrayOf(0x1B, 0x70, 0x00, 0x19, 0xFA.toByte())

    @Test
    fun theDisplayDropsTheSuccessOverlayForTheNextCustomersCart() = till {
        // Adds a second display for the customer-facing screen.
        ShadowDisplayManager.addDisplay("w1280dp-h800dp")
        waitFor("Retail Management")
        sellKopiForCash()
        waitFor("Payment Successful!")
        click("Done")
        click("Kopi")
        waitFor("TOTAL: RM 2.50")
        // Once the next customer's item is rung up, the display shows the new total and no longer
        // shows the success message.
        assertFalse(shown("Payment Successful!"))
    }

    @Test
    fun aCashRefundFromTheCheckoutPrintsItsReceiptAndKicksTheDrawer() = till {
        sellKopiForCash()
        // The first job, the sale receipt, is skipped. The second must be the drawer kick, because
        // the payment was cash and autoOpenDrawerOnCash is on.
        job(); assertArrayEquals(drawerKick, job())
        click("Done")
        val sale = sale()
        more()
        click("Refund")
        field("Invoice number").performTextInput(sale.invoiceNumber)
        // Waits for a clickable result carrying the invoice number that is not the text field,
        // since the field also holds that text.
        compose.waitUntil(15_000) { compose.onAllNodes(hasText(sale.invoiceNumber) and hasClickAction() and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText(sale.invoiceNumber) and hasClickAction() and !hasSetTextAction()).performClick()
        waitFor("Refund ${sale.invoiceNumber}")
        // In the refund dialog: select the Kopi line, enter a reason, then continue and confirm.
        inDialog("Kopi")
        field("Reason").performTextInput("Cold")
        inDialog("Continue")
        inDialog("Refund")
        waitFor("Refund Successful")
        // The refund is stored as a second invoice; single picks the one that is not the original
        // sale.
        val refund = runBlocking { repo.observeAllInvoices().first() }.single { it.invoiceId != sale.invoiceId }
        // The refund receipt's bytes, read as ISO-8859-1, must contain the refund's invoice
        // number, and the drawer opens again afterwards.
        assertTrue(job().toString(Charsets.ISO_8859_1).contains(refund.invoiceNumber))
        assertArrayEquals(drawerKick, job())
    }

    @Test
    fun aSaleVoidedWithReasonAndAdminPasscodeReturnsItsStockAndCountsAsVoided() = till {
        sellKopiForCash()
        click("Done")
        val sale = sale()
        // The sale took one Kopi: stock went from 10 to 9.
        assertEquals(9.0, runBlocking { repo.getProductByBarcode("111") }!!.stockBalance, 0.0)
        click("Transactions")
        waitFor(sale.invoiceNumber); click(sale.invoiceNumber)
        click("Void")
        field("Reason").performTextInput("Wrong item")
        // 1234 is not the passcode 9999 saved in till, so the void is refused and the sale stays
        // COMPLETED.
        field("Admin passcode").performTextInput("1234")
        inDialog("Void")
        waitFor("Wrong passcode")
        assertEquals("COMPLETED", runBlocking { repo.getInvoiceById(sale.invoiceId) }!!.status)
        field("Admin passcode").performTextReplacement("9999")
        inDialog("Void")
        // The void lands asynchronously, so the test polls the stored status before checking that
        // Kopi is back at 10.
        compose.waitUntil(15_000) { runBlocking { repo.getInvoiceById(sale.invoiceId) }!!.status == "VOID" }
        assertEquals(10.0, runBlocking { repo.getProductByBarcode("111") }!!.stockBalance, 0.0)
        click("Others"); click("Sales Report")
        // The report loads off the main thread after the screen opens.
        compose.waitUntil(15_000) { runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Voided (1)")) }.isSuccess }
    }

    @Test
    fun theCalculatorAddsADecimalManualItem() = till { app ->
        more()
        click("Standard Calculator")
        // Pressing 4, . and 5 on the calculator makes 4.5, which is added to the bill as one
        // manual line.
        listOf("4", ".", "5").forEach { inDialog(it) }
        inDialog("ADD RM 4.5 TO BILL")
        compose.waitUntil(15_000) {
            var lines = emptyList<Pair<String, Double>>()
            // Reads the cart from the view model through onActivity, expecting a single Custom
            // Item priced at 4.5.
            app.onActivity { a -> lines = a.posViewModel.uiState.value.cartItems.map { it.productName to it.unitPrice } }
            lines == listOf("Custom Item" to 4.5)
        }
        waitFor("RM 4.50")
    }

    @Test
    fun aPlainItemThenOneWithARequiredModifierTappedQuicklyOpensTheSheetForTheSecond() {
        // Data goes in before till launches the activity: two products, table A1, and a required
        // Sambal group with one +2.0 option, linked only to Nasi lemak.
        runBlocking {
            repo.upsertProducts(listOf(Product("N1", "Nasi lemak", sellingPrice = 10.0, stockBalance = 5.0),
                Product("T1", "Teh tarik", sellingPrice = 3.0, stockBalance = 20.0)))
            repo.insertFnbTable(FnbTable(label = "A1"))
            val gid = repo.insertModifierGroup(ModifierGroup(name = "Sambal", required = true))
            repo.insertModifier(Modifier(groupId = gid, name = "Extra sambal", priceAdd = 2.0))
            repo.linkProductModifierGroup(ProductModifierGroup("N1", gid))
        }
        till { app ->
            click("Others"); click("Add-ons")
            compose.waitUntil(15_000) { compose.onAllNodes(hasText("Open") and hasClickAction()).fetchSemanticsNodes().size > 1 }
            // Waits until more than one clickable Open node exists, then taps the second.
            compose.onAllNodes(hasText("Open") and hasClickAction())[1].performClick()
            waitFor("A1"); click("A1")
            waitFor("Teh tarik")
            // The two taps come back to back. The plain Teh tarik goes straight into the order,
            // and the modifier sheet must still open for Nasi lemak.
            click("Teh tarik"); click("Nasi lemak")
            waitFor("Extra sambal"); click("Extra sambal")
            click("Add to Order")
            compose.waitUntil(15_000) {
                var lines = emptyList<Pair<String, String>>()
                app.onActivity { a -> lines = a.fnbViewModel.currentOrderWithItems.value?.items.orEmpty().map { it.productNameSnapshot to it.modifierNamesSnapshot } }
                // Sorted by name so the insertion order does not matter; Teh tarik carries an
                // empty modifier snapshot.
                lines.sortedBy { it.first } == listOf("Nasi lemak" to "Extra sambal", "Teh tarik" to "")
            }
        }
    }
}
