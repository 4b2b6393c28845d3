package com.syterix.wipos.db

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.db.entities.SalesItem
import com.syterix.wipos.db.entities.SalesItemCommission
import com.syterix.wipos.db.entities.SalesMaster
import com.syterix.wipos.db.entities.SalesPayment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WiPosDatabaseTest {
    private lateinit var db: WiPosDatabase

    @Before
    fun open() {
        db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), WiPosDatabase::class.java)
            .allowMainThreadQueries().build()
    }

    @After
    fun close() = db.close()

    private fun stock(barcode: String) = runBlocking { db.productDao().getProductByBarcode(barcode)!!.stockBalance }

    /** Sells 2 x "A" (a 6-pack variant, so 12 pieces) and 1 x "B"; returns the invoice id. */
    private fun sell(): Long = runBlocking {
        db.productDao().insertProduct(Product("A", "Apple", stockBalance = 20.0))
        db.productDao().insertProduct(Product("B", "Bread", stockBalance = 5.0))
        val lines = listOf(
            SalesItem(invoiceId = 0, barcode = "A", productNameSnapshot = "Apple 6-pack", quantitySold = 2.0,
                variantQty = 6.0, unitCost = 1.0, unitPrice = 6.0, lineTotal = 12.0, employeeId = "E1"),
            SalesItem(invoiceId = 0, barcode = "B", productNameSnapshot = "Bread", quantitySold = 1.0,
                unitCost = 2.0, unitPrice = 3.0, lineTotal = 3.0),
        )
        val commission = SalesItemCommission(invoiceId = 0, itemId = 0, employeeId = "E1", percentSnapshot = 10.0,
            basisSnapshot = "LINE_NET", baseAmount = 12.0, commissionAmount = 1.2)
        db.recordSale(
            SalesMaster(invoiceNumber = "INV-1", totalAmount = 15.0, amountPaid = 20.0, changeGiven = 5.0, receiptToken = "t1"),
            lines, listOf(SalesPayment(invoiceId = 0, method = "CASH", amount = 15.0, tendered = 20.0, changeGiven = 5.0)),
            listOf(commission, null),
        )
    }

    @Test
    fun databaseOpensWithEveryTableOfTheSchema() {
        val c = WiPosDatabase.getInstance(ApplicationProvider.getApplicationContext()).openHelper.readableDatabase
            .query("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'room_master_table', 'sqlite_sequence')")
        c.moveToFirst()
        assertEquals(35, c.getInt(0))
        c.close()
    }

    @Test
    fun saleIsRecordedWithLinesPaymentsCommissionsAndStock() = runBlocking {
        val id = sell()
        val sale = db.salesMasterDao().getInvoiceWithItems(id)!!
        assertEquals("INV-1", sale.invoice.invoiceNumber)
        assertEquals(listOf("A", "B"), db.salesItemDao().getItemsByInvoice(id).map { it.barcode })
        assertEquals(5.0, db.salesPaymentDao().getPaymentsForInvoice(id).single().changeGiven, 0.0)
        val items = db.salesItemDao().getItemsByInvoice(id)
        assertEquals(items[0].itemId, db.salesItemCommissionDao().getActiveForItems(items.map { it.itemId }).single().itemId)
        assertEquals(8.0, stock("A"), 0.0)
        assertEquals(4.0, stock("B"), 0.0)
    }

    @Test
    fun refundAndVoidRestoreStockOnce() = runBlocking {
        val id = sell()
        val items = db.salesItemDao().getItemsByInvoice(id)
        val refund = SalesMaster(invoiceNumber = "RF-1", receiptToken = "r1", refundReason = "damaged")
        db.processPartialRefund(id, refund, listOf(items[0].itemId), returnStock = true)
        db.processPartialRefund(id, refund.copy(receiptToken = "r2"), listOf(items[0].itemId), returnStock = true)
        assertEquals(20.0, stock("A"), 0.0)
        assertTrue(db.salesItemDao().getItemsByInvoice(id)[0].isRefunded)
        assertEquals("COMPLETED", db.salesMasterDao().getInvoiceById(id)!!.status)

        db.voidCompletedSale(id, "wrong order")
        db.voidCompletedSale(id, "again")
        assertEquals("VOID", db.salesMasterDao().getInvoiceById(id)!!.status)
        assertEquals(20.0, stock("A"), 0.0)
        assertEquals(5.0, stock("B"), 0.0)
    }
}
