/*
 * Drives the self-service kiosk end to end under Robolectric on a 1280×800 screen, composing
 * KioskRootScreen around one KioskViewModel built after a single product, Kopi with barcode 111,
 * is stored. Each test first calls show with settings that turn on auto-print, the order chit and
 * the kiosk lock. It then taps through the screens by their visible text and checks what followed:
 * the stored invoices, the printer output, the gateway requests or the exit and unlock flags. Idle
 * time is pushed forward through the main looper or the compose clock, so no test waits in real
 * time.
 */
package com.syterix.wipos.ui.kiosk

import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.hitpay.HitPayService
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.printer.PrinterService
import com.syterix.wipos.stubs.HitPayStub
import com.syterix.wipos.ui.fnb.ScreenTest
import com.syterix.wipos.viewmodel.KioskViewModel
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The self-service kiosk: KioskRootScreen with the real KioskViewModel. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp")
class KioskScreensTest : ScreenTest() {
    /**
     * Built in openKiosk after the product insert; the same instance backs the composed screen and
     * the direct calls the scan and idle tests make.
     */
    private lateinit var vm: KioskViewModel
    /**
     * Set only by the onExit callback that show passes to the kiosk, so the exit test can tell
     * whether the kiosk was left.
     */
    private var exited = false
    /**
     * Set only by the onUnlockTask callback, which the exit test expects to run together with
     * onExit.
     */
    private var unlocked = false
    /**
     * A getter, so every use copies the current shared settings; 1234 here is the passcode the
     * exit test must enter, while 1111 is rejected.
     */
    private val kiosk get() = settings.copy(kioskAutoPrint = true, kioskPrintOrderChit = true, kioskLockEnabled = true, adminPasscode = "1234")

    @Before
    fun openKiosk() {
        // Kopi at 2.5 with stock 50 is the only product, so any other scanned barcode has nothing
        // to match.
        runBlocking { repo.insertProduct(Product("111", "Kopi", category = "Drinks", sellingPrice = 2.5, stockBalance = 50.0)) }
        // The kiosk tests only make sense when the shared licence has the kiosk feature turned on.
        assertTrue(licence.kioskEnabled)
        vm = viewModel()
    }

    /** Composes the kiosk; its receipts print as the shell's ReceiptPrintAction prints them. */
    private fun show(s: AppSettings = kiosk, hitPay: HitPayService.Config? = null) = compose.setContent {
        // On checkout success the receipt and then the order chit print on an IO coroutine, so the
        // printed text is ready only some time after the success screen shows.
        KioskRootScreen(vm, s, hitPay, onExit = { exited = true }, onUnlockTask = { unlocked = true }, onCheckoutSuccess = { r ->
            CoroutineScope(Dispatchers.IO).launch { PrinterService.printReceipt(ctx, s, r); PrinterService.printOrderChit(ctx, s, r) }
        })
    }

    /**
     * Fails if the text is missing or appears on more than one node, so each label tapped must be
     * unique on screen.
     */
    private fun tap(text: String) = compose.onNodeWithText(text).performClick()
    /**
     * Reads the first emission of the invoice flow, i.e. every invoice stored at the moment of the
     * call.
     */
    private fun sales() = runBlocking { repo.observeAllInvoices().first() }

    /**
     * Takes the order from the welcome screen through the cart to Confirm & Pay, stopping at the
     * payment choice so each test can pick cash or QR.
     */
    private fun orderKopi() {
        tap("Start an order")
        waitFor("Kopi"); tap("Kopi")
        waitFor("Your order (1)")
        tap("Checkout"); tap("Confirm & Pay")
    }

    @Test
    fun browseAddConfirmAndPayCash() {
        show()
        orderKopi()
        tap("Pay with Cash"); tap("Confirm Order")
        waitFor("Payment Successful!")
        assertTrue(printed(printer).contains("Kopi"))
        assertTrue(printed(printer).contains(sales().single().invoiceNumber))
        // The stored total, 2.65, is above Kopi's 2.5 selling price, so this check also depends on
        // what the shared settings add at checkout; the remark tags the sale as a kiosk sale.
        assertEquals(2.65 to "KIOSK", sales().single().let { it.totalAmount to it.billRemark })
    }

    @Test
    fun scanABarcodeIntoTheCart() {
        // SCAN mode opens the scanning screen instead of the product grid after Start an order.
        show(kiosk.copy(kioskMode = "SCAN"))
        tap("Start an order")
        waitFor("Scan your items")
        // What the activity's scanner hook does with a scanned code.
        compose.runOnUiThread { vm.addToCartByBarcode("111", kiosk) }
        waitFor("Added Kopi")
        waitFor("Your order (1)")
        // 999 matches no product, so the view model reports a miss and the cart stays at one line.
        compose.runOnUiThread { vm.addToCartByBarcode("999", kiosk) }
        waitFor("Product not found")
    }

    @Test
    fun qrPaymentStaysPendingAtTheGateway() {
        val gateway = HitPayStub().start()
        // Points HitPayService at the local stub; it is cleared in finally so later tests reach
        // the default URL again.
        System.setProperty(HitPayService.BASE_URL_PROPERTY, gateway.url)
        try {
            // With cash turned off and a HitPay config given, Confirm & Pay goes straight to the
            // QR wait screen.
            show(kiosk.copy(kioskCashEnabled = false), HitPayService.Config("hp-key", true))
            orderKopi()
            waitFor("Waiting for payment…")
            // Ten seconds of compose clock time pass and the screen is still waiting, because the
            // stub keeps answering pending.
            compose.mainClock.advanceTimeBy(10_000)
            waitFor("Waiting for payment…")
            // Exactly one payment request reached the gateway, and it is still pending.
            assertEquals(listOf("pending"), gateway.requests.values.map { it.status })
            // No invoice is stored while the payment is unconfirmed.
            assertTrue(sales().isEmpty())
        } finally {
            gateway.stop()
            System.clearProperty(HitPayService.BASE_URL_PROPERTY)
        }
    }

    @Test
    fun theIdleWarningResetsTheKiosk() {
        show()
        tap("Start an order")
        waitFor("Kopi"); tap("Kopi")
        // Thirty-one seconds of main looper time with an item in the cart are enough to raise the
        // idle warning.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        waitFor("Still There?")
        // Another 31 seconds with no answer to the warning reset the kiosk to its welcome screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        waitFor("Start an order")
        // The reset also empties the view model's cart, not just the visible screen.
        assertTrue(vm.uiState.value.cartItems.isEmpty())
    }

    @Test
    fun theExitPinLeavesTheKioskAndAWrongOneDoesNot() {
        show()
        waitFor("Start an order")
        // A back press asks for the exit passcode rather than leaving, and Cancel closes that
        // prompt without exiting.
        back()
        waitFor("Exit Kiosk"); tap("Cancel")
        // The staff corner: five taps at the top right.
        compose.onRoot().performTouchInput { repeat(5) { click(Offset(width - 20f, 20f)) } }
        waitFor("Exit Kiosk")
        "1111".forEach { tap("$it") }
        waitFor("Incorrect passcode. Try again.")
        assertFalse(exited)
        "1234".forEach { tap("$it") }
        // The right passcode calls onExit, and the next check shows onUnlockTask was called too.
        waitUntil { exited }
        assertTrue(unlocked)
    }
}
