/*
 * Exercises WiPosRepository on a fresh in-memory Room database per test, seeded with two products.
 * The tests cover sales and invoice numbering, held bills, refunds and voids with their stock and
 * commission effects, restocks, counter and kiosk sessions, the ODS order queue, categories,
 * packages, the catalogue snapshot passed from hub to satellite, customers, expenses and PIN
 * login. newRepo builds each database and records it in dbs, so close() shuts every one after the
 * test, including the second database that the snapshot test opens. Stock is always checked
 * through the stock helper, which reads the product back by barcode, so each stock effect is seen
 * as stored.
 */
package com.syterix.wipos.repository

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.syterix.wipos.db.WiPosDatabase
import com.syterix.wipos.db.dao.CashMovementTotals
import com.syterix.wipos.db.entities.AdditionalChargeGroup
import com.syterix.wipos.db.entities.Employee
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.db.entities.RestockItem
import com.syterix.wipos.db.entities.RestockMaster
import com.syterix.wipos.db.entities.SalesItem
import com.syterix.wipos.db.entities.SalesMaster
import com.syterix.wipos.db.entities.SalesPayment
import com.syterix.wipos.model.CatalogSnapshot
import com.syterix.wipos.model.Permission
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The repository's jobs on a real (in-memory) Room database, called as the view models call them. */
@RunWith(RobolectricTestRunner::class)
class WiPosRepositoryTest {
    private val dbs = mutableListOf<WiPosDatabase>()
    private lateinit var repo: WiPosRepository
    /**
     * Today's date as yyyyMMdd, computed once per test instance. It forms the middle part of the
     * INV- and RST- numbers that the tests expect.
     */
    private val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())

    private fun newRepo(): WiPosRepository = WiPosRepository(
        Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), WiPosDatabase::class.java)
            .allowMainThreadQueries().build().also { dbs += it }
    )

    /** Every test starts with 10 apples ("A", category Fruit) and 10 loaves ("B"). */
    @Before
    fun open() = runBlocking {
        repo = newRepo()
        repo.insertProduct(Product("A", "Apple", sellingPrice = 3.0, stockBalance = 10.0, category = "Fruit"))
        repo.insertProduct(Product("B", "Bread", sellingPrice = 5.0, stockBalance = 10.0))
    }

    @After
    fun close() = dbs.forEach { it.close() }

    /**
     * The non-null assertion makes a missing product fail the test with a NullPointerException
     * instead of an assert message.
     */
    private suspend fun stock(barcode: String) = repo.getProductByBarcode(barcode)!!.stockBalance

    /**
     * Builds a sale line with a unit cost of 1.0 and lineTotal = qty × price, e.g. 2.0 × 3.0 =
     * 6.0. The name snapshot is simply the barcode.
     */
    private fun line(barcode: String, qty: Double, price: Double, employeeId: String? = null) = SalesItem(
        invoiceId = 0, barcode = barcode, productNameSnapshot = barcode, quantitySold = qty,
        unitCost = 1.0, unitPrice = price, lineTotal = qty * price, employeeId = employeeId,
    )

    // ── Sales, held bills, refunds and voids ─────────────────────────────────────

    @Test
    fun saleIsRecordedAndInvoiceNumbersCountUpPerDay() = runBlocking {
        val number = repo.generateNextInvoiceNumber()
        // On a database with no sales, the day's first number ends in 001.
        assertEquals("INV-$today-001", number)
        // recordSale returns the new invoice id. The figures add up as 2 × 3.0 + 1 × 5.0 = 11.0,
        // with change of 20.0 − 11.0 = 9.0.
        val id = repo.recordSale(
            SalesMaster(invoiceNumber = number, totalAmount = 11.0, receiptToken = "t1"),
            listOf(line("A", 2.0, 3.0), line("B", 1.0, 5.0)),
            listOf(SalesPayment(invoiceId = 0, method = "CASH", amount = 11.0, tendered = 20.0, changeGiven = 9.0)),
        )
        assertEquals(2, repo.getItemsByInvoice(id).size)
        assertEquals(9.0, repo.getPaymentsForInvoice(id).single().changeGiven, 0.0)
        // Two apples sold take stock from 10 to 8.
        assertEquals(8.0, stock("A"), 0.0)
        // The recorded sale counts toward the day's sequence, so the next number is 002.
        assertEquals("INV-$today-002", repo.generateNextInvoiceNumber())
    }

    @Test
    fun heldBillIsListedWithoutTakingStockUntilVoided() = runBlocking {
        // holdBill stores the master and its line, but, as the stock check below shows, stock
        // stays at 10.
        val id = repo.holdBill(SalesMaster(invoiceNumber = "H-1", receiptToken = "h1"), listOf(line("A", 2.0, 3.0)))
        assertEquals(listOf(id), repo.getHeldBills().map { it.invoiceId })
        // The held bill has one line, keyed by its invoice id.
        assertEquals(mapOf(id to 1), repo.getItemCountsByInvoice(listOf(id)))
        assertEquals(10.0, stock("A"), 0.0)

        // Voiding a held bill removes it from the held list and marks the invoice VOID; the
        // invoice row itself is still found by id.
        repo.voidHeldBill(id)
        assertTrue(repo.observeHeldBills().first().isEmpty())
        assertEquals("VOID", repo.getInvoiceById(id)!!.status)
    }

    @Test
    fun refundReturnsStockAndReversesCommissionThenVoidRestoresTheRest() = runBlocking {
        // Seeds the roles so that the cashier role id given to the employee exists.
        repo.seedDefaultRolesIfNeeded()
        repo.upsertEmployeesFromCloud(listOf(Employee("E1", "Eve", "", "", WiPosRepository.DEFAULT_CASHIER_ROLE_ID, defaultCommissionPercent = 10.0)))
        val master = SalesMaster(invoiceNumber = "INV-1", totalAmount = 11.0, receiptToken = "t1")
        val items = listOf(line("A", 2.0, 3.0, employeeId = "E1"), line("B", 1.0, 5.0))
        val id = repo.recordSale(master, items, listOf(SalesPayment(invoiceId = 0, method = "CASH", amount = 11.0)),
            repo.resolveCommissions(master, items))
        // Commission is made only for the line with an employee: 10% of the apple line, 2 × 3.0 =
        // 6.0, is 0.6. The bread line has none.
        assertEquals(0.6, repo.getCommissionsForInvoice(id).single().commissionAmount, 1e-9)

        val apple = repo.getItemsByInvoice(id).first { it.barcode == "A" }
        val refund = SalesMaster(invoiceNumber = "REF-1", receiptToken = "r1", refundReason = "bruised")
        // Refunding the apple line with returnStock = true puts its 2 units back (stock 8 → 10)
        // and reverses that line's commission, so the invoice's commissions sum to 0.
        val refundId = repo.processPartialRefund(id, refund, listOf(apple.itemId), returnStock = true)
        assertEquals(10.0, stock("A"), 0.0)
        assertEquals(0.0, repo.getCommissionsForInvoice(id).sumOf { it.commissionAmount }, 1e-9)
        // The refund is a separate invoice holding only the refunded line, while the original
        // stays COMPLETED.
        assertEquals(listOf("A"), repo.getItemsByInvoice(refundId).map { it.barcode })
        assertEquals("COMPLETED", repo.getInvoiceById(id)!!.status)

        // Voiding the sale afterwards restores only the bread (9 → 10). The apples were already
        // returned and are not added a second time, which would have given 12.
        repo.voidCompletedSale(id, "wrong table")
        assertEquals(10.0, stock("A"), 0.0)
        assertEquals(10.0, stock("B"), 0.0)
        // The voided sale is listed in the voided range, and no payments remain in the totals.
        assertEquals(listOf(id), repo.getVoidedInvoicesInRange(0, Long.MAX_VALUE).map { it.invoiceId })
        assertTrue(repo.getPaymentTotalsInRange(0, Long.MAX_VALUE).isEmpty())
    }

    // ── Restock, counter and kiosk sessions, ODS queue ───────────────────────────

    @Test
    fun restockRaisesStockAndNumbersCountUpPerDay() = runBlocking {
        val number = repo.generateNextRestockNumber()
        // Restock numbers follow the same per-day 001 pattern, under the RST- prefix.
        assertEquals("RST-$today-001", number)
        repo.recordRestock(RestockMaster(restockNumber = number, supplierName = "Farm", itemCount = 1),
            listOf(RestockItem(barcode = "A", productNameSnapshot = "Apple", qty = 5.0)))
        // Recording 5 apples raises stock from 10 to 15.
        assertEquals(15.0, stock("A"), 0.0)
        assertEquals(number, repo.observeRestockHistory().first().single().master.restockNumber)
        assertEquals("RST-$today-002", repo.generateNextRestockNumber())
    }

    @Test
    fun counterSessionClosesWithCashInAndOutTotals() = runBlocking {
        val id = repo.openCounterSession(openedAt = 1_000, openingCash = 100.0, cashierName = "Ann")
        repo.recordCashMovement(id, "IN", 50.0, "float top-up")
        repo.recordCashMovement(id, "OUT", 10.0, "change run")
        repo.recordCashMovement(id, "PAYOUT", 5.0, "supplier")
        val moves = repo.getCashMovementTotals(id)
        // Any movement type other than IN counts as cash out here: OUT 10.0 plus PAYOUT 5.0 gives
        // cashOut 15.0, while IN 50.0 gives cashIn.
        assertEquals(CashMovementTotals(cashIn = 50.0, cashOut = 15.0), moves)

        // Closing takes all totals as arguments. The closing cash of 135.0 is 100.0 + 50.0 − 15.0,
        // which is why the variance passed is 0.0.
        repo.closeCounterSession(id, closedAt = 2_000, closingCash = 135.0, cashTotal = 0.0, qrTotal = 0.0,
            cardTotal = 0.0, mykasihTotal = 0.0, txCount = 0, totalDiscount = 0.0,
            cashInTotal = moves.cashIn, cashOutTotal = moves.cashOut, variance = 0.0)
        val closed = repo.getCounterSession(id)!!
        assertEquals("CLOSED", closed.status)
        assertEquals(2_000L, closed.closedAt)
        assertEquals(15.0, closed.cashOutTotal, 0.0)
    }

    @Test
    fun kioskSessionOpensAndCloses() = runBlocking {
        val id = repo.openKioskSession(openedAt = 1_000, kioskName = "KIOSK-1")
        repo.markKioskSessionSynced(id)  // pushed while still open
        repo.closeKioskSession(id, closedAt = 2_000, cashTotal = 12.0, qrTotal = 3.0, cardTotal = 0.0,
            mykasihTotal = 0.0, txCount = 2, totalDiscount = 0.0)
        val closed = repo.observeKioskSessionsForRange(0, 5_000).first().single()
        assertEquals("CLOSED", closed.status)
        assertEquals(2_000L, closed.closedAt)
        // 12.0 in cash plus 3.0 by QR.
        assertEquals(15.0, closed.cashTotal + closed.qrTotal, 0.0)
        // Although the session was marked synced while open, closing it puts it back on the
        // unsynced list.
        assertEquals(listOf(id), repo.getUnsyncedKioskSessions().map { it.sessionId })
    }

    @Test
    fun odsOrdersAreNumberedPerDayAndMoveFromReadyToCollected() = runBlocking {
        // Only the invoice id and number are set on the sale that the ODS order is recorded for.
        val sale = SalesMaster(invoiceId = 1, invoiceNumber = "INV-1")
        val first = repo.recordOdsOrder(sale, "POS")
        val second = repo.recordOdsOrder(SalesMaster(invoiceId = 2, invoiceNumber = "INV-2"), "KIOSK")
        // Recording the same sale again returns the existing order's id and does not add a new
        // order.
        assertEquals(first, repo.recordOdsOrder(sale, "POS"))
        // Order numbers count 1, 2 within today's date, across both the POS and KIOSK sources.
        assertEquals(listOf(1, 2), repo.getActiveOdsOrders(today).map { it.orderNo })

        // An order must be ready before it can be collected: collecting first returns false, and
        // once the order is ready, collecting succeeds and it leaves the active list.
        assertFalse(repo.markOdsOrderCollected(first))
        assertTrue(repo.markOdsOrderReady(first))
        assertTrue(repo.markOdsOrderCollected(first))
        assertEquals(listOf(second), repo.getActiveOdsOrders(today).map { it.id })
    }

    // ── Catalogue: categories, packages, snapshot ────────────────────────────────

    @Test
    fun categoriesRenameEverywhereReorderAndDeleteOnlyWhenUnused() = runBlocking {
        // A null id creates a category. Product A already carries the category name Fruit as a
        // plain string.
        val fruit = repo.saveCategory(null, "Fruit", null, true)
        val spare = repo.saveCategory(null, "Spare", null, true)
        // Renaming also rewrites the category name on products, so A now reads Produce.
        repo.renameCategoryEverywhere(fruit.categoryId, "Fruit", "Produce")
        assertEquals("Produce", repo.getProductByBarcode("A")!!.category)
        // Deletion is refused while a product still uses the category.
        assertFalse(repo.deleteCategory(fruit.categoryId, "Produce"))

        // The order of the ids passed becomes the listing order.
        repo.reorderCategories(listOf(spare.categoryId, fruit.categoryId))
        assertEquals(listOf("Spare", "Produce"), repo.observeAllCategories().first().map { it.name })
        // Spare has no products, so it can be deleted.
        assertTrue(repo.deleteCategory(spare.categoryId, "Spare"))
        assertEquals(listOf("Produce"), repo.observeAllCategories().first().map { it.name })
    }

    @Test
    fun packageOptionIsSavedWithItsItemsAndResavingReplacesThem() = runBlocking {
        // A null id creates a record, while passing an existing optionId, as below, updates that
        // option in place.
        val lunch = repo.savePackage(null, "Lunch", "Set meal", null, true)
        val big = repo.savePackageOption(null, lunch.packageId, "Big", 9.0, true, listOf("A" to 2.0, "B" to 1.0))
        // Resaving replaces the item list entirely: A is gone afterwards, not kept alongside B.
        repo.savePackageOption(big.optionId, lunch.packageId, "Big", 9.5, true, listOf("B" to 1.0))

        val saved = repo.getPackageWithOptions(lunch.packageId)!!
        assertEquals(9.5, saved.options.single().option.price, 0.0)
        assertEquals(listOf("B"), saved.options.single().items.map { it.productBarcode })
        // The flow's first emission equals the one-shot read.
        assertEquals(listOf(saved), repo.observePackagesWithOptions().first())
    }

    @Test
    fun catalogueSnapshotReadOnTheHubIsAppliedOnASatellite() = runBlocking {
        // Fills the hub with the kinds of rows the snapshot reads, including an inactive package
        // and an inactive charge group.
        repo.saveCategory(null, "Fruit", null, true)
        repo.seedDefaultRolesIfNeeded()
        repo.saveEmployee(null, "Ann", "1234", WiPosRepository.DEFAULT_CASHIER_ROLE_ID, true)
        val retired = repo.savePackage(null, "Old combo", "", null, false)
        repo.savePackageOption(null, retired.packageId, "Only", 5.0, true, listOf("A" to 1.0))
        val oldFee = repo.insertAdditionalChargeGroup(AdditionalChargeGroup(name = "Old fee", isActive = false))
        repo.addAdditionalCharge(oldFee, "Service", "PERCENT", 10.0)
        // Shipped as the hub ships it: deflated and Base64-encoded.
        val snapshot = CatalogSnapshot.fromGzipBase64(repo.readCatalogSnapshot("{}", "{}").toGzipBase64())

        // A second, empty in-memory database serves as the satellite; newRepo records it in dbs so
        // it is closed as well.
        val satellite = newRepo()
        // The hub has no product Z, and after the snapshot is applied only A and B are active on
        // the satellite.
        satellite.insertProduct(Product("Z", "Gone from the hub"))
        satellite.applyCatalogSnapshot(snapshot)
        assertEquals(listOf("A", "B"), satellite.getAllActiveProducts().map { it.barcode }.sorted())
        assertEquals(listOf("Fruit"), satellite.observeAllCategories().first().map { it.name })
        // The employee and her PIN come across with the snapshot, so PIN login works on the
        // satellite.
        assertEquals("Ann", satellite.verifyPin("1234")?.name)
    }

    // ── Customers, expenses, staff ───────────────────────────────────────────────

    @Test
    fun customerKeepsNameTakesTagsAndShowsPurchaseHistory() = runBlocking {
        repo.upsertCustomer("0123", "Ann")
        repo.upsertCustomer("0123", " ", "regular")
        // The second upsert had a blank name, and the stored name was kept.
        assertEquals("Ann", repo.getCustomer("0123")!!.name)

        val vip = repo.saveCustomerTag(null, "VIP", "#FF0000")
        // setCustomerTag adds the tag when passed true and removes it when passed false.
        repo.setCustomerTag("0123", vip.tagId, true)
        assertEquals(listOf(vip.tagId), repo.getTagIdsForCustomer("0123"))
        repo.setCustomerTag("0123", vip.tagId, false)
        assertTrue(repo.getTagIdsForCustomer("0123").isEmpty())

        // A sale carrying the customer's phone number shows in that customer's purchase history.
        // This sale is recorded without payments.
        repo.recordSale(SalesMaster(invoiceNumber = "INV-1", customerPhone = "0123", receiptToken = "c1"), listOf(line("A", 1.0, 3.0)))
        assertEquals(listOf("INV-1"), repo.getPurchaseHistory("0123").map { it.invoiceNumber })
    }

    @Test
    fun monthlyExpenseIsATemplateAndItsMonthsAreOnceRows() = runBlocking {
        val rent = repo.saveExpenseCategory(null, "Rent")
        val template = repo.saveExpense(null, rent.categoryId, 900.0, "Shop rent", "2024-01-01", "MONTHLY", 5, null)
        repo.saveExpense(null, null, 20.0, "Cleaning", "2024-01-02", "ONCE", null, "E1")
        // ExpenseViewModel materialises a month as a ONCE row keyed by the template id and month.
        repo.saveExpense("${template.expenseId}-202401", rent.categoryId, 900.0, template.note, "2024-01-05", "ONCE", null, null)

        // Only the MONTHLY row counts as a template; the ONCE rows, including the materialised
        // month, do not.
        assertEquals(listOf(template.expenseId), repo.getMonthlyExpenseTemplates().map { it.expenseId })
        assertEquals(900.0, repo.getExpenseById("${template.expenseId}-202401")!!.amount, 0.0)
        // observeExpenses lists all three rows: the template, the one-off cleaning expense and the
        // month row.
        assertEquals(3, repo.observeExpenses().first().size)
    }

    @Test
    fun pinLogsInOnlyAnActiveEmployeeWithThatPin() = runBlocking {
        repo.seedDefaultRolesIfNeeded()
        val barista = repo.saveRole(null, "Barista", setOf(Permission.ACCESS_POS))
        val ann = repo.saveEmployee(null, "Ann", "1234", barista.roleId, true)
        // This employee has no PIN, so the empty PIN tried below cannot match them.
        repo.saveEmployee(null, "Bob", null, WiPosRepository.DEFAULT_CASHIER_ROLE_ID, true)
        assertEquals("Ann", repo.verifyPin("1234")?.name)
        assertNull(repo.verifyPin("9999"))
        assertNull(repo.verifyPin(""))

        repo.saveEmployee(ann.employeeId, "Ann", "", barista.roleId, true) // a blank PIN keeps hers
        assertEquals("Ann", repo.verifyPin("1234")?.name)
        // Once she is saved as inactive, the same PIN matches nobody.
        repo.saveEmployee(ann.employeeId, "Ann", null, barista.roleId, false)
        assertNull(repo.verifyPin("1234"))

        assertFalse(repo.deleteRole(barista.roleId)) // still assigned to Ann
        assertFalse(repo.deleteRole(WiPosRepository.DEFAULT_MANAGER_ROLE_ID)) // a system role
        // Neither delete went through, so the two seeded roles plus Barista remain.
        assertEquals(3, repo.getAllRoles().size)
    }
}
