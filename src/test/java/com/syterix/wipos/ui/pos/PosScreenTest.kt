/*
 * Runs the cashier's till under Robolectric: PosScreen and its dialogs are wired to a real
 * PosViewModel, and a report view model handles refunds. The Till composable holds every dialog's
 * state locally and passes the view model's flows and methods straight into PosScreen. Each test
 * calls start first, which waits until the two seeded products are loaded. It then drives the UI
 * through semantic matchers. The checks use the cart, the ui state, the emitted events and rows in
 * the repository. The counter is saved as open before each test, except where a test closes it
 * again to go through opening the counter.
 */
package com.syterix.wipos.ui.pos

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import com.syterix.wipos.DualDisplayManager
import com.syterix.wipos.PendingCheckoutRefund
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.db.entities.ProductVariant
import com.syterix.wipos.db.entities.SalesMaster
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.model.CloseCounterReport
import com.syterix.wipos.model.PaymentLine
import com.syterix.wipos.model.ReceiptSnapshot
import com.syterix.wipos.repository.SettingsRepository
import com.syterix.wipos.ui.CustomerDisplayScreen
import com.syterix.wipos.ui.report.RefundDialog
import com.syterix.wipos.ui.report.RefundMethodDialog
import com.syterix.wipos.viewmodel.PosEvent
import com.syterix.wipos.viewmodel.PosTest
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * PosScreen with the real PosViewModel (and SalesReportViewModel for refunds) on the seeded till
 * of [PosTest] (Kopi RM 2.50, Roti RM 1.20), wired as MainScreenContent's checkout branch wires
 * it. A tablet screen, so the feed and the cart are side by side.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h900dp-land")
class PosScreenTest : PosTest() {
    /**
     * Order 0 runs before the compose rule, whose host ComponentActivity must already be
     * registered with Robolectric's package manager or it cannot be launched.
     */
    @get:Rule(order = 0)
    val hostActivity = object : ExternalResource() {
        override fun before() {
            val app = ApplicationProvider.getApplicationContext<Application>()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }

    @get:Rule(order = 1)
    val compose = createComposeRule()

    /**
     * Created per test in counterOpen; Till reads its flow, and the open and close dialogs write
     * to it.
     */
    private lateinit var settings: SettingsRepository

    @Before
    fun counterOpen() {
        settings = SettingsRepository(ctx)
        // Saving the counter as open keeps OpenCounterDialog hidden, so tests reach the till
        // directly.
        runBlocking { settings.save(AppSettings(counterIsOpen = true)) }
    }

    @Composable
    private fun Till(display: Boolean = false) {
        // The till redraws from this state; every cart, total and customer value passed to
        // PosScreen comes from it.
        val ui by vm.uiState.collectAsState()
        // The initial value matches the saved settings, so the open-counter dialog does not flash
        // before the first emission.
        val app by settings.settingsFlow.collectAsState(AppSettings(counterIsOpen = true))
        val scope = rememberCoroutineScope()
        // The close-counter report; once set, it shows CloseCounterDialog until dismissed.
        var z by remember { mutableStateOf<CloseCounterReport?>(null) }
        // The last checkout success event, which drives PaymentSuccessDialog.
        var success by remember { mutableStateOf<PosEvent.CheckoutSuccess?>(null) }
        var refundSearch by remember { mutableStateOf(false) }
        var query by remember { mutableStateOf("") }
        // The refund flow goes through target, the invoice picked for refund, then pending, the
        // chosen lines and amount, then refunded, the receipt; each step clears the one before it.
        var target by remember { mutableStateOf<SalesMaster?>(null) }
        var pending by remember { mutableStateOf<PendingCheckoutRefund?>(null) }
        var refunded by remember { mutableStateOf<ReceiptSnapshot?>(null) }
        val found by report.refundSearchResults.collectAsState()
        val lines by report.expandedItems.collectAsState()
        // Keyed on Unit, so one collector lives for the whole composition and catches every
        // checkout event.
        LaunchedEffect(Unit) { vm.events.collect { if (it is PosEvent.CheckoutSuccess) success = it } }
        // Rekeyed on each ui change, so the customer display gets every cart update with the
        // welcome text and store name.
        LaunchedEffect(ui) { DualDisplayManager.updateState(ui, "Welcome", 30, "Kedai Ali") }
        Column {
            Box(Modifier.weight(1f)) {
                PosScreen(
                    vm.products.collectAsState().value, vm.packages.collectAsState().value, vm::addToCart, vm::removeFromCart,
                    vm::updateQuantity, ui.cartItems, ui.subtotal, ui.discountAmount, ui.discountDesc, ui.taxPercent, ui.taxAmount,
                    ui.total, false, "", false, ui.billRemark, vm::setBillRemark, ui.customerName, ui.customerPhone,
                    vm.customerSearchResults.collectAsState().value, vm::searchCustomers, vm::selectCustomer, vm::quickAddCustomer,
                    vm::clearCustomer, false, {}, false, emptyList(), ui.primaryEmployeeId, vm::assignStaffToBill,
                    vm::assignStaffToLine, emptyList(), emptySet(), emptyMap(), vm::applyDiscountRule, emptyList(),
                    vm::addToCartWithPrice, vm::loadAdditionalChargesForProduct, vm::addItemWithCharges, vm::removeFromCart,
                    vm.chargeGroupsForItem.collectAsState().value, vm::toggleCharge, vm::clearAdditionalChargesForItem, "", true,
                    vm.heldBillsUi.collectAsState().value, vm::holdBill, vm::applyBillDiscount, { vm.recallBill(it.invoiceId) },
                    vm::voidHeldBill, vm::clearCart, { vm.closeCounter { z = it } },
                    { type, amount, reason -> scope.launch { repo.recordCashMovement(app.currentSessionId, type, amount, reason) } },
                    {}, vm::checkout, { query = ""; report.searchForRefund(""); refundSearch = true }, {}, ui.checkoutLocked, false,
                    vm::unlockCheckout, false, {}, vm.syncInfo.collectAsState().value, {}, null, false, {}, ui.pendingVariantProduct,
                    ui.pendingVariantList, vm::addVariantToCart, vm::dismissVariantPicker, true, true,
                    vm.clearSearchTick.collectAsState().value, 0, emptyList(), {},
                    onUpdateCartItem = vm::updateCartItem, onRemoveItemDiscount = vm::removeLineDiscount,
                    onAddManualItem = vm::addManualItem, onAddWeighedToCart = vm::addToCartByProduct,
                )
            }
            // Only the display test stacks the customer display under the till, in a 300 dp box.
            if (display) Box(Modifier.height(300.dp)) { CustomerDisplayScreen() }
        }
        if (!app.counterIsOpen) OpenCounterDialog(onConfirm = { cash ->
            scope.launch {
                // The session is recorded as opened one second before now.
                val at = System.currentTimeMillis() - 1000
                val id = repo.openCounterSession(at, cash, "Ali")
                // Saving the session id and opening cash hides this dialog and gives the close
                // report a session to close.
                settings.save(app.copy(counterIsOpen = true, currentSessionId = id, counterOpenedAt = at, counterOpeningCash = cash))
            }
        }, onDismiss = {})
        // Closing writes the session's totals and sets the counter closed; the variance is the
        // counted cash minus the expected cash, e.g. 79.50 − 80.00 = −0.50.
        z?.let { r ->
            CloseCounterDialog(r, onPrintAndClose = {}, onClose = { cash ->
                repo.closeCounterSession(app.currentSessionId, r.closedAt, cash, r.cashTotal, r.qrTotal, r.cardTotal, 0.0, r.txCount,
                    r.totalDiscount, r.cashIn, r.cashOut, variance = cash - r.expectedCash)
                settings.save(app.copy(counterIsOpen = false))
            }, onDismiss = { z = null })
        }
        success?.let { PaymentSuccessDialog(it.invoiceNumber, it.changeGiven, it.receipt.receiptToken, onPrint = {}, onDismiss = { success = null }) }
        // The search is trimmed before it runs; picking an invoice loads its items and swaps this
        // dialog for the refund dialog.
        if (refundSearch) RefundSearchDialog(query, { query = it; report.searchForRefund(it.trim()) }, found,
            { report.loadItemsForInvoice(it.invoiceId); target = it; refundSearch = false }, { refundSearch = false })
        target?.let { inv ->
            val items = lines[inv.invoiceId] ?: return@let
            RefundDialog(inv.invoiceNumber, items, { target = null }) { ids, reason, restock, why ->
                pending = PendingCheckoutRefund(inv, ids, reason, restock, why, items.filter { it.itemId in ids }.sumOf { it.lineTotal })
                target = null
            }
        }
        pending?.let { p ->
            RefundMethodDialog(p.amount, { m -> vm.recordCheckoutRefund(p, m) { refunded = it; pending = null } }, { pending = null })
        }
        refunded?.let { PaymentSuccessDialog(it.invoiceNumber, 0.0, it.receiptToken, title = "Refund Successful", onPrint = {}, onDismiss = { refunded = null }) }
    }

    private fun start(display: Boolean = false) {
        // Till is composed once per test; start waits for the seeded Kopi and Roti before any tap.
        compose.setContent { Till(display) }
        await { vm.products.value.takeIf { it.size >= 2 } }
        compose.waitForIdle()
    }

    /**
     * text matches a substring and exact the whole text; both fail if more than one node matches.
     */
    private fun text(t: String) = compose.onNodeWithText(t, substring = true)
    private fun exact(t: String) = compose.onNodeWithText(t)
    /**
     * Clickable nodes only, so a button is not confused with plain text carrying the same label.
     */
    private fun button(t: String) = compose.onNode(hasText(t) and hasClickAction())
    private fun inDialog(t: String) = compose.onNode(hasText(t, substring = true) and hasAnyAncestor(isDialog()))
    /**
     * Matches an editable field by its label, which is part of its text semantics.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label, substring = true))
    /** The [i]th text field of the open dialog. */
    private fun dlg(i: Int) = compose.onAllNodes(hasSetTextAction() and hasAnyAncestor(isDialog()))[i]
    /**
     * The first editable node on the till, which is the product search field.
     */
    private fun search() = compose.onAllNodes(hasSetTextAction())[0]
    /** Waits for [what], letting the view model's main-thread work run between checks. */
    private fun until(what: () -> Boolean) = await { compose.waitForIdle(); what().takeIf { it } }
    /**
     * Replaces the whole field content, unlike performTextInput, which adds to it.
     */
    private fun SemanticsNodeInteraction.type(s: String) = performTextReplacement(s)

    /** Taps the feed's product card (the first node with that name: the feed is left of the cart). */
    private fun pick(name: String) = compose.onAllNodesWithText(name)[0].performClick()

    @Test
    fun searchPickEditLineAndDiscounts() {
        start()
        // Kop matches only Kopi, so Roti drops out of the feed.
        search().performTextInput("kop")
        compose.waitForIdle()
        assertEquals(0, compose.onAllNodesWithText("Roti").fetchSemanticsNodes().size)
        pick("Kopi")
        // Clearing the search brings Roti back for the next pick.
        search().type("")
        pick("Roti")
        until { cart.size == 2 }

        // Line edit: qty 3, stepped back to 2, never below 1; price RM 3.00, 10% off the new price.
        compose.onAllNodesWithText("Kopi")[1].performClick()
        // 1 + 1 + 1 − 1 gives a quantity of 2.
        exact("+").performClick(); exact("+").performClick(); exact("-").performClick()
        // The second dialog field is the unit price and the third the discount value once % is
        // chosen.
        dlg(1).type("3.00")
        exact("%").performClick()
        dlg(2).type("10")
        button("Apply").performClick()
        until { cart[0].qty == 2.0 }
        // 10% of 2 × 3.00 = 0.60, rounded to cents to drop floating-point noise.
        assertEquals(listOf(3.0, 0.6), listOf(cart[0].unitPrice, Math.round(cart[0].lineDiscount * 100) / 100.0))
        text("10% off").assertExists()

        compose.onAllNodesWithText("Roti")[1].performClick()
        // Three − taps from 1 leave Roti at 1, so the quantity never drops below one.
        repeat(3) { exact("-").performClick() }
        button("Apply").performClick()
        until { cart.size == 2 && cart[1].qty == 1.0 }

        // Bill discount RM 1.00: 6.00 - 0.60 + 1.20 - 1.00 = 5.60.
        text("Add discount").performClick()
        dlg(0).type("1")
        button("Apply").performClick()
        until { vm.uiState.value.discountAmount == 1.0 }
        text("Pay RM 5.60").assertExists()
        // Tapping the line's discount tag removes Kopi's line discount.
        text("—Disc").performClick()
        until { cart[0].lineDiscount == 0.0 }
    }

    @Test
    fun variantAndWeighedItem() {
        runBlocking {
            // hasVariant makes a tap open the variant picker instead of adding the product at
            // once.
            repo.insertProduct(Product("333", "Telur", sellingPrice = 0.5, stockBalance = 300.0, hasVariant = true))
            repo.saveVariants("333", listOf(ProductVariant(productBarcode = "333", variantName = "Tray", uom = "tray", qty = 30.0, price = 12.0)))
            // sellByWeight makes a tap ask for a weight; the price is per kg.
            repo.insertProduct(Product("444", "Udang", sellingPrice = 40.0, unit = "kg", sellByWeight = true))
        }
        start()
        // 4 = the two seeded products plus the two inserted here.
        await { vm.products.value.takeIf { it.size == 4 } }
        pick("Telur")
        until { vm.uiState.value.pendingVariantProduct != null }
        text("Select Variant").assertExists()
        text("Tray").performClick()
        until { cart.singleOrNull()?.variantName == "Tray" }
        // The Tray variant's own price, 12.0, replaces the product's 0.5.
        assertEquals(12.0, cart[0].unitPrice, 0.0)

        pick("Udang")
        field("Weight").performTextInput("0.75")
        // 0.75 kg × RM 40.00 = RM 30.00, shown in the weight dialog before it is confirmed.
        inDialog("RM 30.00").assertExists()
        button("Confirm").performClick()
        until { cart.size == 2 }
        // The weight becomes the quantity, with line total 30.0.
        assertEquals(listOf(0.75, 30.0), listOf(cart[1].qty, cart[1].lineTotal))
    }

    @Test
    fun customerFoundByPhoneThenANewOneRegistered() {
        runBlocking { repo.upsertCustomer("0123456789", "Ali Baba") }
        start()
        text("Add customer").performClick()
        // A phone prefix is enough to find the stored customer.
        field("Phone number").performTextInput("0123")
        until { compose.onAllNodesWithText("Ali Baba").fetchSemanticsNodes().isNotEmpty() }
        // The phone shows as 012-345 6789 while the stored value is 0123456789.
        text("012-345 6789").assertExists()
        text("Ali Baba").performClick()
        until { vm.uiState.value.customerPhone == "0123456789" }

        compose.onNodeWithContentDescription("Remove customer").performClick()
        text("Add customer").performClick()
        field("Phone number").performTextInput("0199")
        text("Register new customer").performClick()
        field("First name").performTextInput("Siti")
        field("Phone").type("0199998888")
        button("Register").performClick()
        until { vm.uiState.value.customerName == "Siti" }
        // The new customer is written to the repository, not only to the ui state.
        assertEquals("Siti", runBlocking { repo.getCustomer("0199998888") }?.name)
    }

    @Test
    fun holdThenRecallABill() {
        start()
        pick("Kopi")
        until { cart.size == 1 }
        compose.onNodeWithContentDescription("Hold bill").performClick()
        // The hold label Meja 4 comes back as the customer name after the bill is recalled.
        dlg(0).type("Meja 4")
        button("Hold").performClick()
        until { cart.isEmpty() && vm.heldBillsUi.value.isNotEmpty() }

        compose.onNodeWithContentDescription("More").performClick()
        text("Recall Previous Bill").performClick()
        text("Meja 4").assertExists()
        button("Recall").performClick()
        until { cart.singleOrNull()?.productName == "Kopi" }
        assertEquals("Meja 4", vm.uiState.value.customerName)
    }

    @Test
    fun cashConfirmStaysOffWhileShortThenChangeAndSuccess() {
        start()
        // Two picks of the same product merge into one line with quantity 2.
        pick("Kopi"); pick("Kopi")
        until { cart.singleOrNull()?.qty == 2.0 }
        text("Pay RM 5.00").performClick()
        field("Cash tendered").type("4")
        // Tendering 4 against 5.00 keeps Confirm off.
        text("Confirm Payment").assertIsNotEnabled()
        field("Cash tendered").type("20")
        // 20 − 5.00 = 15.00 change, also shown on the success dialog.
        text("Change: RM 15.00").assertExists()
        text("Confirm Payment").assertIsEnabled().performClick()
        until { compose.onAllNodesWithText("Payment Successful").fetchSemanticsNodes().isNotEmpty() }
        text("Change: RM 15.00").assertExists()
        // A successful checkout empties the cart.
        assertTrue(cart.isEmpty())
    }

    @Test
    fun splitCardThenCash() {
        start()
        pick("Kopi"); pick("Roti")
        until { cart.size == 2 }
        // RM 2.50 + RM 1.20 = RM 3.70.
        text("Pay RM 3.70").performClick()
        compose.onNode(hasText("Split into multiple payments")).assertExists()
        // The only toggle inside the payment dialog turns split payment on.
        compose.onNode(isToggleable() and hasAnyAncestor(isDialog())).performClick()
        exact("CARD").performClick()
        field("CARD amount").type("1.00")
        text("Add Payment").performClick()
        // 3.70 − 1.00 leaves 2.70.
        text("Remaining: RM 2.70").assertExists()
        exact("CASH").performClick()
        field("Cash tendered").type("5")
        // Cash tendered is 5, but the stored cash line is 2.70, the amount still owed.
        text("Add Payment").performClick()
        text("Fully paid").assertExists()
        text("Confirm Payment").performClick()
        // Waits for the checkout event, whose invoice id is used to read the payments back.
        val sale = awaitEvent<PosEvent.CheckoutSuccess>()
        assertEquals(listOf("CARD" to 1.0, "CASH" to 2.7),
            runBlocking { repo.getPaymentsForInvoice(sale.invoiceId) }.sortedBy { it.sortOrder }.map { it.method to it.amount })
        // A payment in more than one method is recorded as SPLIT on the receipt.
        assertEquals("SPLIT", sale.receipt.paymentMethod)
    }

    @Test
    fun openCounterCashOutAndCloseWithReport() {
        // With the counter closed, Till shows OpenCounterDialog first.
        runBlocking { settings.save(AppSettings(counterIsOpen = false)) }
        start()
        field("Opening Float").performTextInput("100")
        button("Open Counter").performClick()
        // The dialog's field disappears once the session is saved as open.
        until { compose.onAllNodesWithText("Opening Float").fetchSemanticsNodes().isEmpty() }

        compose.onNodeWithContentDescription("More").performClick()
        text("Cash Movement").performClick()
        exact("Cash Out").performClick()
        field("Amount").type("20")
        field("Reason").type("Ice")
        button("Confirm").performClick()
        compose.waitForIdle()

        compose.onNodeWithContentDescription("More").performClick()
        text("Close Counter").performClick()
        until { compose.onAllNodesWithText("Expected Cash").fetchSemanticsNodes().isNotEmpty() }
        text("-RM 20.00").assertExists()
        // Expected cash is the 100.00 float minus the 20.00 cash out, with no sales, so 80.00.
        text("RM 80.00").assertExists()
        field("Actual Cash").type("79.50")
        // Counting 79.50 against 80.00 flags the drawer as short.
        text("Short").assertExists()
        // Read before Close, since closing saves the settings again.
        val session = runBlocking { settings.getSettings() }.currentSessionId
        button("Close").performClick()
        until { runBlocking { repo.getCounterSession(session) }?.status == "CLOSED" }
        // −0.5 = 79.50 − 80.00, compared within 1e-9.
        assertEquals(-0.5, runBlocking { repo.getCounterSession(session) }!!.variance!!, 1e-9)
    }

    @Test
    fun refundALineFromTheCheckout() {
        sell("111", 1.0); sell("222", 1.0)
        // The sale is paid in cash before the till is shown, so the refund search can find it.
        val sale = pay(PaymentLine("CASH", 3.70))
        start()
        compose.onNodeWithContentDescription("More").performClick()
        button("Refund").performClick()
        field("Invoice number").performTextInput(sale.invoiceNumber)
        // The invoice number is also in the search field, so the match excludes editable nodes to
        // find the result row.
        val row = hasText(sale.invoiceNumber) and hasClickAction() and !hasSetTextAction()
        until { compose.onAllNodes(row).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(row).performClick()
        until { compose.onAllNodesWithText("Refund ${sale.invoiceNumber}").fetchSemanticsNodes().isNotEmpty() }
        inDialog("Roti").performClick()
        field("Reason").type("Stale")
        // Only Roti is picked, so the refund is RM 1.20.
        text("Refund amount: RM 1.20").assertExists()
        button("Continue").performClick()
        // This Refund button is the one in the method dialog that completes the refund.
        button("Refund").performClick()
        until { compose.onAllNodesWithText("Refund Successful").fetchSemanticsNodes().isNotEmpty() }
        val items = runBlocking { repo.getItemsByInvoice(sale.invoiceId) }
        // Sorted by item id, Kopi stays unrefunded and Roti, sold second, is refunded.
        assertEquals(listOf(false, true), items.sortedBy { it.itemId }.map { it.isRefunded })
    }

    @Test
    fun customerDisplayShowsTheCart() {
        start(display = true)
        text("Welcome").assertExists()
        pick("Kopi"); pick("Roti")
        until { cart.size == 2 }
        compose.waitForIdle()
        // The display gets the cart through DualDisplayManager, showing the total and the store
        // name passed in as Kedai Ali.
        text("TOTAL: RM 3.70").assertExists()
        text("KEDAI ALI").assertExists()
        // Roti appears three times: in the feed, in the cart and on the customer display.
        assertEquals(3, compose.onAllNodesWithText("Roti").fetchSemanticsNodes().size)
    }
}
