/*
 * Exercises the food-and-beverage view model over a seeded table and product. A dine-in order is
 * opened, given a line with a modifier, fired to the kitchen in two tickets and voided with a
 * reason. A takeaway order is then checked out, and its invoice, its stock deduction and its cloud
 * push are checked. The second test builds tables from a label range, reserves and releases one,
 * and links a new modifier group to a product. Flows that the screen keeps collected are collected
 * in viewModelScope, and each step polls the main looper before asserting.
 */
package com.syterix.wipos.viewmodel

import androidx.lifecycle.viewModelScope
import com.syterix.wipos.db.entities.AdditionalCharge
import com.syterix.wipos.db.entities.FnbOrderItem
import com.syterix.wipos.db.entities.FnbTable
import com.syterix.wipos.db.entities.Modifier
import com.syterix.wipos.db.entities.ModifierGroup
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.model.PaymentLine
import com.syterix.wipos.supabase.SupabaseSync
import com.syterix.wipos.supabase.fetchCloudModifierGroups
import com.syterix.wipos.supabase.fetchCloudModifiers
import com.syterix.wipos.supabase.fetchCloudProductModifierLinks
import com.syterix.wipos.supabase.fetchCloudSales
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FnbViewModelTest : InventoryFnbBaseTest() {

    /**
     * Reads the current snapshot of tables with their orders straight from the repository, without
     * going through the view model.
     */
    private fun tables() = runBlocking { repo.observeTablesWithOrders().first() }

    @Test
    fun openTableAddWithModifiersFireVoidThenTakeawayCheckout() {
        val vm = fnb()
        // The screen keeps these flows collected; checkout and fire read their latest values.
        vm.viewModelScope.launch {
            launch { vm.currentOrderWithItems.collect {} }; launch { vm.tables.collect {} }; vm.products.collect {}
        }
        val t1 = runBlocking {
            repo.insertProduct(Product("N1", "Nasi lemak", sellingPrice = 10.0, stockBalance = 5.0))
            repo.insertFnbTable(FnbTable(label = "T1"))
        }
        await("products") { vm.products.value.isNotEmpty() }
        val nasi = vm.products.value.single()
        val sambal = Modifier(groupId = 1, name = "Extra sambal", priceAdd = 2.0)
        val items = { vm.currentOrderWithItems.value?.items.orEmpty() }

        vm.tapTable(t1, "Ali")
        await("order") { vm.uiState.value.currentOrderId != null }
        assertTrue(vm.uiState.value.navigateToOrder)
        vm.addItem(nasi, listOf(sambal), note = "no egg")
        await("item") { items().size == 1 }
        // The line total is the 10.00 price plus the 2.00 sambal, and the modifier's name is
        // copied onto the line.
        assertEquals(listOf("Extra sambal" to 12.0), items().map { it.modifierNamesSnapshot to it.lineTotal })

        var fired = emptyList<FnbOrderItem>()
        val orderId = vm.uiState.value.currentOrderId!!
        // The callback receives this ticket's lines. The item inserted inside it arrives after
        // those lines were chosen.
        vm.fireToKitchen("T1") { _, lines ->
            fired = lines
            // Added while the ticket prints: it is not on this ticket, so it goes on the next.
            repo.insertFnbOrderItem(FnbOrderItem(orderId = orderId, productBarcode = "N1",
                productNameSnapshot = "Nasi lemak", unitPrice = 10.0, lineTotal = 10.0))
        }
        // Only the sambal line was fired: two items exist, but just one is marked.
        await("fired") { fired.size == 1 && items().size == 2 && items().any { it.firedToKitchen } }
        vm.fireToKitchen("T1") { _, lines -> fired = lines }
        // The second ticket holds only the plain line inserted during the first print, and
        // afterwards every item is marked fired.
        await("fired again") { fired.size == 1 && fired.single().modifierNamesSnapshot == "" && items().all { it.firedToKitchen } }
        // Once items have gone to the kitchen, voiding the order is expected to need a reason.
        assertTrue(vm.checkVoidRequiresReason())
        val voided = vm.uiState.value.currentOrderId!!
        vm.voidOrder("Customer left")
        await("void") { vm.uiState.value.selectedTableId == null }
        assertEquals("VOID" to "Customer left", runBlocking { repo.getFnbOrderById(voided) }!!.let { it.status to it.voidReason })
        // Voiding the order sets its table back to EMPTY.
        assertEquals("EMPTY", tables().single().table.status)

        vm.startTakeaway("Ali")
        await("takeaway") { vm.uiState.value.currentOrderId != null && vm.tables.value.size == 2 }
        // The takeaway order gets a table of its own, marked by this section name, alongside T1.
        assertEquals("_takeaway_", tables().single { it.table.tableId != t1 }.table.section)
        vm.addItem(nasi, selectedCharges = listOf(AdditionalCharge(groupId = 1, name = "Box", value = 1.0)))
        await("takeaway item") { items().size == 1 }
        vm.checkout(listOf(PaymentLine("CASH", 11.66, tendered = 20.0)), "", 6.0, "Ali", "")
        await("checkout") { vm.uiState.value.checkoutSuccess != null }

        val receipt = vm.uiState.value.checkoutSuccess!!.receipt
        // 11.66 is the 11.00 line plus 6%. A -0.01 rounding brings it to 11.65, and 20.00 tendered
        // less 11.65 leaves 8.35 change. Each amount is rounded to cents before the comparison.
        assertEquals(listOf(11.66, -0.01, 8.35), listOf(receipt.total, receipt.roundingAmount, receipt.changeGiven).map { Math.round(it * 100) / 100.0 })
        assertEquals("T#2", receipt.tableNo)
        val sale = runBlocking { repo.getInvoiceByNumber(receipt.invoiceNumber)!! }
        val line = runBlocking { repo.getItemsByInvoice(sale.invoiceId) }.single()
        // The box charge is kept apart from the unit price on the invoice line: 10.00 + 1.00 =
        // 11.00.
        assertEquals(listOf(10.0, 1.0, 11.0), listOf(line.unitPrice, line.additionalChargeTotal, line.lineTotal))
        // After checkout the takeaway table is gone and only T1 remains.
        assertEquals(listOf(t1), tables().map { it.table.tableId })
        // Stock went from 5.0 to 4.0, so only the single takeaway item was deducted; the voided
        // dine-in lines took none.
        assertEquals(4.0, runBlocking { repo.getProductByBarcode("N1") }!!.stockBalance, 0.0)
        await("pushed") { runBlocking { repo.getInvoiceById(sale.invoiceId) }?.syncedToCloud == 1 }
        assertEquals(1, runBlocking { SupabaseSync.fetchCloudSales() }.items.size)
    }

    @Test
    fun tablesByRangeReservationsAndModifiers() {
        val vm = fnb()
        runBlocking { repo.insertProduct(Product("N1", "Nasi lemak")) }
        vm.generateTables("T", "Patio", 1, 3)
        vm.addTable("Bar 1", "Bar")
        // The range 1 to 3 gives T1, T2 and T3 in Patio. With Bar 1 that makes four tables, and
        // all four must also reach the cloud.
        await("tables") { tables().size == 4 && runBlocking { SupabaseSync.fetchCloudFnbTables() }.size == 4 }
        assertEquals(setOf("T1", "T2", "T3", "Bar 1"), tables().map { it.table.label }.toSet())

        val t2 = tables().single { it.table.label == "T2" }.table
        vm.reserveTable(t2, "Siti", "0123")
        await("reserved") { tables().single { it.table.label == "T2" }.table.status == "RESERVED" }
        vm.releaseReservation(tables().single { it.table.label == "T2" }.table)
        // Releasing the reservation clears the reserve name as well as the status.
        await("released") { tables().single { it.table.label == "T2" }.table.let { it.status == "EMPTY" && it.reserveName == "" } }

        vm.addModifierGroup("Sugar", required = true, maxSelect = 1)
        await("group") { runBlocking { repo.getAllModifierGroups() }.size == 1 }
        val sugar: ModifierGroup = runBlocking { repo.getAllModifierGroups().single() }
        vm.addModifier(sugar.groupId, "Less", 0.0)
        vm.linkModifierGroupToProduct("N1", sugar.groupId)
        // The single modifier and the single product link each appear exactly once in the cloud.
        await("modifier") { runBlocking { fetchCloudModifiers() }.size == 1 && runBlocking { SupabaseSync.fetchCloudProductModifierLinks() }.size == 1 }
        assertEquals(listOf("Sugar" to true), runBlocking { fetchCloudModifierGroups() }.map { it.name to it.required })
        assertEquals("Less", runBlocking { repo.getModifierGroupsForProduct("N1") }.single().modifiers.single().name)
    }
}
