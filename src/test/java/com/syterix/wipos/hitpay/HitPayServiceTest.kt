/*
 * Tests the QR payment flow against a local payment gateway stub, which HitPayService is pointed
 * at through a system property for each test. The test stores the gateway key in the cloud stub's
 * business row, reads it back with fetchConfig, rings up a sale and creates a payment for its
 * total. It then polls the status until the test marks the stub's record completed, and pays the
 * sale with a QR line whose reference is the payment id.
 */
package com.syterix.wipos.hitpay

import com.syterix.wipos.model.PaymentLine
import com.syterix.wipos.stubs.HitPayStub
import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.viewmodel.PosTest
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HitPayServiceTest : PosTest() {
    private lateinit var gateway: HitPayStub

    @Before
    fun startGateway() {
        gateway = HitPayStub().start()
        // Set before the test body runs, so every HitPayService call reaches this stub's port.
        System.setProperty(HitPayService.BASE_URL_PROPERTY, gateway.url)
    }

    @After
    fun stopGateway() {
        gateway.stop()
        // Cleared once the stub stops, so a later test does not reach its closed port.
        System.clearProperty(HitPayService.BASE_URL_PROPERTY)
    }

    @Test
    fun qrPaymentStaysPendingUntilPaidThenCompletesTheSale() = runBlocking {
        // The business's gateway key, as the back office stores it.
        SupabaseAuth.http.newCall(Request.Builder().url("${stub.url}/rest/v1/businesses?id=eq.$BIZ")
            .header("Authorization", "Bearer ${SupabaseAuth.accessToken}")
            .patch("""{"hitpay_api_key":"hp-key","hitpay_sandbox":true}""".toRequestBody()).build()).execute().close()
        val config = HitPayService.fetchConfig()!!
        assertEquals(HitPayService.Config("hp-key", true), config)

        sell("111", 2.0)
        val payment = HitPayService.createPayment(config.apiKey, vm.uiState.value.total, "POS-1", config.sandbox)
        assertEquals(240, HitPayService.generateQrBitmap(payment.qrCode, 240)!!.width)
        // Polled twice to show the status stays pending until the stub's record changes.
        repeat(2) { assertEquals("pending", HitPayService.getStatus(config.apiKey, payment.id, config.sandbox)) }
        gateway.requests.getValue(payment.id).status = "completed" // the customer pays
        assertEquals("completed", HitPayService.getStatus(config.apiKey, payment.id, config.sandbox))

        val sale = pay(PaymentLine("QR", 5.0, reference = payment.id))
        assertEquals(payment.id, repo.getPaymentsForInvoice(sale.invoiceId).single().reference)
    }
}
