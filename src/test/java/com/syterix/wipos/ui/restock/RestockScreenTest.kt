/*
 * Checks that receiving a restock through the restock screen adds the received quantity to the
 * product's stock and records the delivery under History. It seeds one product at 5 pcs, finds it
 * by search, enters 10 and waits until the database holds 15.
 */
package com.syterix.wipos.ui.restock

import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.ui.inventory.BackOfficeTest
import com.syterix.wipos.viewmodel.RestockViewModel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RestockScreenTest : BackOfficeTest() {
    @Test
    fun aReceivedRestockRaisesStock() {
        activate()
        db { upsertProducts(listOf(Product("K1", "Kopi O", stockBalance = 5.0, itemCost = 1.2))) }
        val restock = vm<RestockViewModel>()
        compose.setContent { RestockScreen(restock, onBack = {}, posOnlyDevice = false) }
        type("Supplier", "Borneo Coffee")
        type("Search or scan a product", "Kopi")
        until { shown("Stock 5 pcs") }
        click("Kopi O")
        type("Qty", "10")
        click("Receive stock (1 item)")
        // 5 in stock plus 10 received gives 15.
        until { db { getProductByBarcode("K1") }!!.stockBalance == 15.0 }
        click("History")
        until { shown("Borneo Coffee") && shown("10 pcs  Kopi O") }
    }
}
