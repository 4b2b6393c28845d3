/*
 * Tests two view models against the in-memory database and the cloud tables. SettingsViewModel
 * must save locally and push to the businesses row. OdsOrderViewModel must move orders through the
 * order board. After each step triggers view-model work, until() idles the main looper until the
 * expected state shows.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.WiPosDatabase
import com.syterix.wipos.db.entities.SalesMaster
import com.syterix.wipos.model.KitchenPrinter
import com.syterix.wipos.repository.SettingsRepository
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.SupabaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsAndOrderDisplayTest : ViewModelTest() {

    @Test
    fun settingsSaveLocallyAndPushToTheCloud() {
        val vm = vm<SettingsViewModel>()
        val local = SettingsRepository(app)
        val printers = listOf(KitchenPrinter(name = "Dapur", address = "10.0.0.9"))
        // saveSettings hands back a handle whose isCompleted turns true once the save has
        // finished.
        val saved = vm.saveSettings(now { local.getSettings() }.copy(storeName = "Kedai Ali Jaya", taxPercent = 6.0, fnbKitchenPrinters = printers))
        until { saved.isCompleted }
        // The save leaves no pending-changes flag set.
        assertEquals(false, now { local.isSettingsDirty() })
        val row = rows("businesses").single()
        assertEquals(listOf("Kedai Ali Jaya"), cloud("businesses", "name"))
        // Settings are pushed as JSON text, so the checks are substring matches; 6.0 appears
        // serialised as 6.
        assertTrue("\"tax_percent\":6" in row["pos_settings"].toString())
        assertTrue("Dapur" in row["fnb_kitchen_printers"].toString())

        // With no business row to pull, the save still goes through and the kitchen printers stay.
        SupabaseAuth.prefs!!.edit().putString("business_id", "biz-2").commit()
        val again = vm.saveSettings(now { local.getSettings() }.copy(storePhone = "03-777"))
        until { again.isCompleted }
        assertEquals(false, now { local.isSettingsDirty() })
        assertEquals("03-777", now { local.getSettings() }.storePhone)
        assertEquals(printers, now { local.getSettings() }.fnbKitchenPrinters)
    }

    @Test
    fun orderDisplayReadyRecallCollect() {
        val board = WiPosRepository(WiPosDatabase.getInstance(app)) // the repository the view model opens
        // Orders for invoices 1 and 2, both from "POS"; first and second hold the ids
        // recordOdsOrder returns.
        val (first, second) = listOf(1L, 2L).map { now { board.recordOdsOrder(SalesMaster(invoiceId = it, invoiceNumber = "INV-$it"), "POS") } }
        val vm = vm<OdsOrderViewModel>()
        // The order list stays current only while it is collected.
        val orders = vm.watch(vm.orders)
        fun status(id: Long) = orders.value.firstOrNull { it.id == id }?.status
        until { orders.value.size == 2 }

        vm.markReady(first)
        until { status(first) == "READY" }
        vm.undo(first) // recall
        until { status(first) == "PREPARING" }
        vm.markReady(first)
        until { status(first) == "READY" }
        vm.markCollected(first)
        // Collecting removes first from the board, leaving only second.
        until { orders.value.map { it.id } == listOf(second) }
        vm.startNewDay()
        // startNewDay closes the one order still open, which is the count the snack message
        // reports.
        until { orders.value.isEmpty() && vm.snack.value == "Board cleared — 1 order(s) closed" }
    }
}
