/*
 * Walks the self-service kiosk through shopper sessions. A shopper scans a plain barcode, a weight
 * label and an unknown code, taps a product, and pays by QR with a repeated tap. The test then
 * checks the invoice, the payment and the cloud push. A second sale confirms that a new session
 * still records, and the last part uses Robolectric's looper clock to run the idle timer through
 * its warning and reset. Products are collected in viewModelScope so the view model's list fills
 * from the repository.
 */
package com.syterix.wipos.viewmodel

import android.os.Looper
import androidx.lifecycle.viewModelScope
import androidx.work.testing.WorkManagerTestInitHelper
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.supabase.SupabaseSync
import com.syterix.wipos.supabase.fetchCloudSales
import java.time.Duration
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KioskViewModelTest : InventoryFnbBaseTest() {

    @Test
    fun scanBarcodesCheckoutThenIdleReset() {
        WorkManagerTestInitHelper.initializeTestWorkManager(ctx) // init asks for a sync run
        val vm = KioskViewModel(app, repo)
        vm.viewModelScope.launch { vm.products.collect {} }
        runBlocking {
            repo.insertProduct(Product("B1", "Bun", sellingPrice = 2.5, stockBalance = 10.0))
            repo.insertProduct(Product("12345", "Prawns", sellingPrice = 40.0, useScaleBarcode = true))
        }
        await("products") { vm.products.value.size == 2 }
        // Scale labels are read as weights with three decimals.
        val scale = AppSettings(scaleBarcodeEnabled = true, scaleValueType = "WEIGHT", scaleValueDecimals = 3)
        val feedback = { vm.uiState.value.scanFeedback }
        vm.startSession()

        vm.addToCartByBarcode("B1", scale)
        await("bun") { feedback() == "Added Bun" }
        vm.clearScanFeedback()
        // A second scan of the same barcode adds to the existing line, making it 2.0.
        vm.addToCartByBarcode("B1", scale)
        vm.addToCartByBarcode("0212345007500", scale) // 0.750 kg of prawns
        await("weighed") { feedback() == "Added Prawns" }
        vm.addToCartByBarcode("404", scale)
        await("unknown") { feedback() == "Product not found" }
        // A tap on the scale product is a line of its own, not a unit added to the weighed line.
        vm.addToCart(vm.products.value.single { it.barcode == "12345" })
        assertEquals(listOf(2.0, 0.75, 1.0), vm.uiState.value.cartItems.map { it.qty })
        // 2 × 2.50 + 0.75 × 40.00 + 1 × 40.00 = 5.00 + 30.00 + 40.00 = 75.00.
        assertEquals(75.0, vm.uiState.value.total, 1e-9)

        vm.checkout("QR", "pay-77")
        vm.checkout("QR", "pay-77") // a second tap while the first is processing records nothing
        await("paid") { vm.uiState.value.screen == KioskScreen.Success }
        val state = vm.uiState.value
        assertTrue(state.cartItems.isEmpty())
        assertEquals(75.0, state.pendingPrintReceipt!!.total, 1e-9)
        // The invoice is found through the number that the success state reports.
        val sale = runBlocking { repo.getInvoiceByNumber(state.lastInvoiceNumber)!! }
        assertEquals(listOf("QR" to "pay-77"), runBlocking { repo.getPaymentsForInvoice(sale.invoiceId) }.map { it.method to it.reference })
        await("pushed") { runBlocking { repo.getInvoiceById(sale.invoiceId) }?.syncedToCloud == 1 }
        // The repeated checkout tap left one completed sale, not two.
        assertEquals(1, runBlocking { repo.countCompletedSales() })
        val cloudSale = runBlocking { SupabaseSync.fetchCloudSales() }.items.single()
        assertEquals(listOf(75.0), runBlocking { SupabaseSync.fetchCloudSalesPayments(listOf(sale.invoiceId)) }[sale.invoiceId]!!.map { it.amount })
        assertEquals(sale.invoiceNumber, cloudSale.master.invoiceNumber)
        // The next shopper's sale is recorded too.
        vm.startSession()
        vm.addToCart(vm.products.value.single { it.barcode == "B1" })
        vm.checkout("CASH")
        await("second sale") { runBlocking { repo.countCompletedSales() } == 2 }

        // Idle: the warning 30 s before the timeout, then back to the attract screen with an empty cart.
        vm.startSession()
        vm.addToCart(vm.products.value.single { it.barcode == "B1" })
        vm.resetIdleTimer(60)
        // idleFor advances the main looper's clock, which runs delayed work on the main thread
        // without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertTrue(vm.uiState.value.showIdleWarning)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        // At 60 s the session ends: the screen goes back to Attract and the cart is emptied.
        assertEquals(KioskScreen.Attract to 0, vm.uiState.value.screen to vm.uiState.value.cartItems.size)
    }
}
