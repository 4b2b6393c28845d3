/*
 * Checks that the ODS service is started only when the licence has the ODS add-on, and that once
 * running it serves the order numbers of new sales as JSON. The first half runs with no add-on: a
 * sale gets no order number and no service start is requested. The second half turns the add-on
 * on, confirms a start request, then creates the service by hand, makes a sale and reads the board
 * over HTTP on loopback.
 */
package com.syterix.wipos.ods

import android.app.Application
import com.syterix.wipos.model.PaymentLine
import com.syterix.wipos.viewmodel.PosTest
import java.net.URL
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OdsServiceTest : PosTest() {

    /**
     * Sells one of product 111 and pays 2.5 in cash through PosTest's helpers, returning the order
     * number, which is null while the add-on is off.
     */
    private fun sale(): String? { sell("111", 1.0); return pay(PaymentLine("CASH", 2.5)).odsOrderNo }

    @Test
    fun boardListsQueueNumbersOnlyWhileTheAddonIsOn() {
        OdsService.syncToEntitlement(ctx) // the licence has no ODS add-on
        assertNull(sale())
        assertNull(shadowOf(ctx as Application).nextStartedService)

        licence(ods = true)
        OdsService.syncToEntitlement(ctx)
        assertEquals(OdsService::class.java.name, shadowOf(ctx as Application).nextStartedService.component!!.className)
        // Robolectric only records start requests, so the service is created and given a start
        // command by hand.
        val service = Robolectric.buildService(OdsService::class.java).create().startCommand(0, 1).get() // the system starts it
        try {
            assertEquals("0001", sale())
            // The board is read from the running service's HTTP port, so the order must be visible
            // there and not only in the sale result.
            val board = JSONObject(URL("http://127.0.0.1:${OdsService.PORT}/ods").readText())
            val orders = board.getJSONArray("orders")
            assertEquals(listOf("0001"), List(orders.length()) { orders.getJSONObject(it).getString("no") })
            assertEquals("Kedai Ali", board.getString("shop"))
        } finally {
            // In finally so the service is torn down even when an assertion fails.
            service.onDestroy()
        }
    }
}
