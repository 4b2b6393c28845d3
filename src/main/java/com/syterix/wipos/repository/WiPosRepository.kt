package com.syterix.wipos.repository

import android.content.Context
import android.database.sqlite.SQLiteConstraintException
import androidx.room.withTransaction
import com.syterix.wipos.commission.CommissionEngine
import com.syterix.wipos.db.WiPosDatabase
import com.syterix.wipos.db.dao.CashMovementTotals
import com.syterix.wipos.db.dao.PackageSalesStat
import com.syterix.wipos.db.dao.PaymentMethodTotal
import com.syterix.wipos.db.dao.ProductRevenueStat
import com.syterix.wipos.db.dao.SalesSummary
import com.syterix.wipos.db.dao.TerminalSalesRow
import com.syterix.wipos.db.dao.TopSellingProduct
import com.syterix.wipos.db.entities.AdditionalCharge
import com.syterix.wipos.db.entities.AdditionalChargeGroup
import com.syterix.wipos.db.entities.CashMovement
import com.syterix.wipos.db.entities.Category
import com.syterix.wipos.db.entities.CounterSession
import com.syterix.wipos.db.entities.Customer
import com.syterix.wipos.db.entities.CustomerTag
import com.syterix.wipos.db.entities.CustomerTagMap
import com.syterix.wipos.db.entities.DiscountRule
import com.syterix.wipos.db.entities.Employee
import com.syterix.wipos.db.entities.Expense
import com.syterix.wipos.db.entities.ExpenseCategory
import com.syterix.wipos.db.entities.FnbOrder
import com.syterix.wipos.db.entities.FnbOrderItem
import com.syterix.wipos.db.entities.FnbTable
import com.syterix.wipos.db.entities.HubIdempotencyRecord
import com.syterix.wipos.db.entities.KioskSession
import com.syterix.wipos.db.entities.Modifier
import com.syterix.wipos.db.entities.ModifierGroup
import com.syterix.wipos.db.entities.OdsOrder
import com.syterix.wipos.db.entities.PackageBundle
import com.syterix.wipos.db.entities.PackageOption
import com.syterix.wipos.db.entities.PackageOptionItem
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.db.entities.ProductAdditionalChargeGroup
import com.syterix.wipos.db.entities.ProductModifierGroup
import com.syterix.wipos.db.entities.ProductVariant
import com.syterix.wipos.db.entities.RestockItem
import com.syterix.wipos.db.entities.RestockMaster
import com.syterix.wipos.db.entities.Role
import com.syterix.wipos.db.entities.SalesItem
import com.syterix.wipos.db.entities.SalesItemCommission
import com.syterix.wipos.db.entities.SalesMaster
import com.syterix.wipos.db.entities.SalesPayment
import com.syterix.wipos.db.relations.AdditionalChargeGroupWithCharges
import com.syterix.wipos.db.relations.FnbOrderWithItems
import com.syterix.wipos.db.relations.FnbTableWithOrders
import com.syterix.wipos.db.relations.InvoiceWithItems
import com.syterix.wipos.db.relations.ModifierGroupWithModifiers
import com.syterix.wipos.db.relations.PackageOptionWithItems
import com.syterix.wipos.db.relations.PackageWithOptions
import com.syterix.wipos.db.relations.RestockWithItems
import com.syterix.wipos.model.CatalogSnapshot
import com.syterix.wipos.model.Permission
import com.syterix.wipos.model.toCsv
import com.syterix.wipos.util.AppLogger
import com.syterix.wipos.util.PinHasher
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * Every suspend call here switches to Dispatchers.IO, so callers can invoke these methods from the
 * main thread without blocking it.
 */
class WiPosRepository(internal val db: WiPosDatabase) {

    /** For callers that hold only a Context (view models): the repository over the app database. */
    constructor(context: Context) : this(WiPosDatabase.getInstance(context))

    companion object {
        /** ID of the default Cashier role. */
        const val DEFAULT_CASHIER_ROLE_ID = "sys-default-cashier"

        /** ID of the default Manager role. */
        const val DEFAULT_MANAGER_ROLE_ID = "sys-default-manager"

        /** The repository has no state of its own, so a new one over the shared database will do. */
        fun get(context: Context): WiPosRepository = WiPosRepository(context)

        fun getInstance(context: Context): WiPosRepository = get(context)
    }


    // ── DAOs ─────────────────────────────────────────────────────────────────────

    internal val productDao              = db.productDao()
    /**
     * Internal DAOs are reachable from elsewhere in the module; private ones are used only through
     * the methods of this class.
     */
    internal val productVariantDao       = db.productVariantDao()
    internal val salesMasterDao          = db.salesMasterDao()
    internal val salesItemDao            = db.salesItemDao()
    internal val salesPaymentDao         = db.salesPaymentDao()
    private val restockDao               = db.restockDao()
    private val counterSessionDao    = db.counterSessionDao()
    private val kioskSessionDao      = db.kioskSessionDao()
    private val fnbTableDao          = db.fnbTableDao()
    private val fnbOrderDao          = db.fnbOrderDao()
    private val fnbOrderItemDao      = db.fnbOrderItemDao()
    private val modifierGroupDao = db.modifierGroupDao()
    private val modifierDao = db.modifierDao()
    private val productModifierGroupDao = db.productModifierGroupDao()
    private val cashMovementDao = db.cashMovementDao()
    internal val roleDao                 = db.roleDao()
    internal val employeeDao             = db.employeeDao()
    internal val customerDao             = db.customerDao()
    internal val additionalChargeGroupDao = db.additionalChargeGroupDao()
    internal val additionalChargeDao     = db.additionalChargeDao()
    internal val productAdditionalChargeGroupDao = db.productAdditionalChargeGroupDao()
    internal val packageDao              = db.packageDao()
    internal val packageOptionDao        = db.packageOptionDao()
    internal val packageOptionItemDao    = db.packageOptionItemDao()
    internal val categoryDao             = db.categoryDao()
    private val hubIdempotencyDao        = db.hubIdempotencyDao()
    private val odsOrderDao              = db.odsOrderDao()
    private val commissionRuleDao        = db.commissionRuleDao()
    private val salesItemCommissionDao   = db.salesItemCommissionDao()
    private val discountRuleDao          = db.discountRuleDao()
    internal val customerTagDao          = db.customerTagDao()
    internal val expenseDao              = db.expenseDao()
    internal val expenseCategoryDao      = db.expenseCategoryDao()

    // ── Counter Sessions ──────────────────────────────────────────────────────────

    suspend fun openCounterSession(
        openedAt: Long,
        openingCash: Double,
        cashierName: String,
        terminalId: String = "",
        terminalName: String = "",
    ): Long = withContext(Dispatchers.IO) {
        // A new session starts as "OPEN". The Long returned from insert is handed back to the
        // caller as the session id.
        counterSessionDao.insert(
            CounterSession(
                openedAt    = openedAt,
                openingCash = openingCash,
                cashierName = cashierName,
                terminalId  = terminalId,
                terminalName = terminalName,
                status      = "OPEN",
            )
        )
    }

    suspend fun getCounterSession(sessionId: Long): CounterSession? = withContext(Dispatchers.IO) {
        counterSessionDao.getById(sessionId)
    }

    suspend fun closeCounterSession(
        sessionId: Long,
        closedAt: Long,
        closingCash: Double,
        cashTotal: Double,
        qrTotal: Double,
        cardTotal: Double,
        mykasihTotal: Double,
        txCount: Int,
        totalDiscount: Double,
        cashInTotal: Double  = 0.0,
        cashOutTotal: Double = 0.0,
        variance: Double,
    ): Unit = withContext(Dispatchers.IO) {
        // All the Double totals share one type, so named arguments keep them from being swapped
        // silently. cashInTotal and cashOutTotal default to 0.0, but variance has no default and
        // must always be passed.
        counterSessionDao.close(
            sessionId     = sessionId,
            closedAt      = closedAt,
            closingCash   = closingCash,
            cashTotal     = cashTotal,
            qrTotal       = qrTotal,
            cardTotal     = cardTotal,
            mykasihTotal  = mykasihTotal,
            txCount       = txCount,
            totalDiscount = totalDiscount,
            cashInTotal   = cashInTotal,
            cashOutTotal  = cashOutTotal,
            variance      = variance,
        )
    }

    /**
     * flowOn moves only the upstream query onto IO. Collectors still receive each emitted list on
     * their own context.
     */
    fun observeSessionsForRange(from: Long, to: Long): Flow<List<CounterSession>> =
        counterSessionDao.observeForRange(from, to).flowOn(Dispatchers.IO)

    /**
     * This pairs with markSessionSynced, which removes a session from this list one id at a time.
     */
    suspend fun getUnsyncedSessions(): List<CounterSession> = withContext(Dispatchers.IO) {
        counterSessionDao.getUnsynced()
    }

    suspend fun markSessionSynced(sessionId: Long): Unit = withContext(Dispatchers.IO) {
        counterSessionDao.markSynced(sessionId)
    }

    // ── Cash Movements ───────────────────────────────────────────────────────────

    /** Records a cash movement for the given counter session and returns its row id. */
    suspend fun recordCashMovement(
        sessionId: Long,
        type: String,
        amount: Double,
        reason: String,
    ): Long = withContext(Dispatchers.IO) {
        // The type, amount and reason are stored exactly as given.
        cashMovementDao.insert(
            CashMovement(
                sessionId    = sessionId,
                type         = type,
                amount       = amount,
                reason       = reason,
            )
        )
    }

    /**
     * As with the session range flow, only the query runs on IO.
     */
    fun observeCashMovements(sessionId: Long): Flow<List<CashMovement>> =
        cashMovementDao.observeForSession(sessionId).flowOn(Dispatchers.IO)

    suspend fun getCashMovementTotals(sessionId: Long): CashMovementTotals = withContext(Dispatchers.IO) {
        cashMovementDao.getTotalsForSession(sessionId)
    }

    // ── Kiosk sessions ────────────────────────────────────────────────────────
    suspend fun openKioskSession(openedAt: Long, kioskName: String): Long =
        withContext(Dispatchers.IO) {
            // The returned Long is the insert result for the new session, which starts "OPEN".
            kioskSessionDao.insert(
                KioskSession(openedAt = openedAt, kioskName = kioskName, status = "OPEN")
            )
        }

    suspend fun closeKioskSession(
        sessionId: Long, closedAt: Long, cashTotal: Double, qrTotal: Double,
        cardTotal: Double, mykasihTotal: Double, txCount: Int, totalDiscount: Double,
    ): Unit = withContext(Dispatchers.IO) {
        kioskSessionDao.close(sessionId, closedAt, cashTotal, qrTotal, cardTotal, mykasihTotal, txCount, totalDiscount)
    }

    /**
     * flowOn moves only the upstream DAO work to IO; collectors keep their own context.
     */
    fun observeKioskSessionsForRange(from: Long, to: Long): Flow<List<KioskSession>> =
        kioskSessionDao.observeForRange(from, to).flowOn(Dispatchers.IO)

    suspend fun getUnsyncedKioskSessions(): List<KioskSession> = withContext(Dispatchers.IO) {
        kioskSessionDao.getUnsynced()
    }

    suspend fun markKioskSessionSynced(sessionId: Long): Unit = withContext(Dispatchers.IO) {
        kioskSessionDao.markSynced(sessionId)
    }
    // ── Products ──────────────────────────────────────────────────────────────
    suspend fun insertProduct(product: Product): Unit =
        withContext(Dispatchers.IO) {
            // If same barcode exists, update instead of inserting
            val existing = productDao.getProductByBarcode(product.barcode)
            if (existing != null) {
                productDao.updateProduct(product)
            } else {
                productDao.insertProduct(product)
            }
        }

    suspend fun upsertProduct(product: Product): Unit =
        withContext(Dispatchers.IO) { productDao.upsertProduct(product) }

    suspend fun upsertProducts(products: List<Product>): Unit =
        withContext(Dispatchers.IO) {
            val inserted = productDao.insertOrIgnoreProducts(products)
            // For products whose barcode already exists, update them instead
            val toUpdate = products.filterIndexed { i, _ -> inserted[i] == -1L }
            if (toUpdate.isNotEmpty()) productDao.updateProducts(toUpdate)
        }

    /**
     * Merge cloud [products] into the local DB using a last-write-wins rule on [Product.updatedAt]
     * (see [upsertProductsIfNewerImpl]). Returns the LOCAL products that are newer than their
     * cloud copies, so the caller can push them back.
     */
    suspend fun upsertProductsIfNewer(products: List<Product>): List<Product> =
        withContext(Dispatchers.IO) { upsertProductsIfNewerImpl(products) }

    // ── Product edits and the catalogue snapshot ─────────────────────────────────

    suspend fun updateProducts(products: List<Product>): Unit = withContext(Dispatchers.IO) {
        productDao.updateProducts(products)
    }

    suspend fun updateProduct(product: Product): Unit = withContext(Dispatchers.IO) {
        productDao.updateProduct(product)
    }

    // readCatalogSnapshot is the extension in ReadCatalogSnapshot.kt.

    suspend fun applyCatalogSnapshot(snapshot: CatalogSnapshot): Unit = withContext(Dispatchers.IO) {
        // Every delete and write shares one transaction, so a failure part-way rolls back the
        // whole snapshot.
        db.withTransaction { applyCatalogSnapshotBlock(snapshot) }
    }

    /**
     * The read and the update are separate steps with no enclosing transaction.
     */
    suspend fun clearAllAdditionalPrices(): List<Product> = withContext(Dispatchers.IO) {
        // Only products that still carry some additional price data are reset.
        val changed = productDao.getAllActiveProducts()
            .filter { product ->
                product.hasAdditionalPrice ||
                    product.additionalPriceDesc.isNotBlank() ||
                    product.additionalPriceValue != 0.0
            }
            .map { product ->
                product.copy(
                    hasAdditionalPrice = false,
                    additionalPriceType = "FLAT",
                    additionalPriceValue = 0.0,
                    additionalPriceDesc = ""
                )
            }
        // An empty result means nothing was written. Otherwise callers get back exactly the rows
        // that were reset.
        if (changed.isEmpty()) {
            emptyList()
        } else {
            productDao.updateProducts(changed)
            changed
        }
    }

    suspend fun deactivateProduct(barcode: String): Unit = withContext(Dispatchers.IO) {
        productDao.deactivateProduct(barcode)
    }

    // changeBarcodeProduct is the extension in WiPosRepositoryChangeBarcodeProduct.kt.

    suspend fun hardDeleteProduct(product: Product): Unit = withContext(Dispatchers.IO) {
        productDao.hardDeleteProduct(product)
    }

    suspend fun renameCategory(oldName: String, newName: String): Unit = withContext(Dispatchers.IO) {
        productDao.renameCategory(oldName, newName)
    }

    // ── Variants, reset, stock adjustment and product reads ──────────────────────

    /**
     * Room's withTransaction commits everything saveVariantsImpl writes as one unit, or
     * rolls it all back if it throws, so readers never see a partial set of writes.
     */
    suspend fun saveVariants(barcode: String, variants: List<ProductVariant>): Unit = withContext(Dispatchers.IO) {
        db.withTransaction { saveVariantsImpl(barcode, variants) }
    }

    /**
     * This is a single DAO call with no transaction, unlike saveVariants.
     */
    suspend fun deleteVariants(barcode: String): Unit = withContext(Dispatchers.IO) {
        productVariantDao.deleteByProduct(barcode)
    }

    suspend fun getVariantsByProduct(barcode: String): List<ProductVariant> =
        withContext(Dispatchers.IO) { productVariantDao.getByProduct(barcode) }

    /**
     * flowOn moves only the upstream query work onto IO. Collectors still receive each list on
     * their own dispatcher.
     */
    fun observeAllVariants(): Flow<List<ProductVariant>> =
        productVariantDao.observeAll().flowOn(Dispatchers.IO)

    // -------------------------------------------------------------------------
    // Reset
    // -------------------------------------------------------------------------

    suspend fun resetAll(): Unit = withContext(Dispatchers.IO) { db.resetAll() }

    /**
     * adjustStockBlock takes delta before barcode, the reverse of this method's order. Keep the two
     * in step if either signature changes.
     */
    suspend fun adjustStock(barcode: String, delta: Double): Unit = withContext(Dispatchers.IO) {
        adjustStockBlock(delta, barcode)
    }

    // -------------------------------------------------------------------------
    // Product - Inventory
    // -------------------------------------------------------------------------

    suspend fun getProductByBarcode(barcode: String): Product? =
        withContext(Dispatchers.IO) { productDao.getProductByBarcode(barcode) }

    suspend fun getScaleProductByItemCode(itemCode: String): Product? =
        withContext(Dispatchers.IO) { productDao.getScaleProductByItemCode(itemCode) }

    suspend fun getAllActiveProducts(): List<Product> =
        withContext(Dispatchers.IO) { productDao.getAllActiveProducts() }

    suspend fun countActiveProducts(): Int =
        withContext(Dispatchers.IO) { productDao.countActiveProducts() }

    suspend fun getAllProductsForExport(): List<Product> =
        withContext(Dispatchers.IO) { productDao.getAllProductsForExport() }

    suspend fun getProductsChangedSince(since: Long): List<Product> =
        withContext(Dispatchers.IO) { productDao.getProductsChangedSince(since) }

    fun observeAllActiveProducts(): Flow<List<Product>> =
        productDao.observeAllActiveProducts().flowOn(Dispatchers.IO)

    /**
     * The query string goes to the DAO unchanged, and any matching rules are applied there.
     */
    fun searchProducts(query: String): Flow<List<Product>> =
        productDao.searchProducts(query).flowOn(Dispatchers.IO)

    fun observeLowStockProducts(): Flow<List<Product>> =
        productDao.observeLowStockProducts().flowOn(Dispatchers.IO)

    // ── Invoices, held bills and sales totals ────────────────────────────────────

    /**
     * The explicit Unit return type makes withContext discard whatever the DAO call returns, so
     * callers never see it.
     */
    suspend fun updateInvoice(salesMaster: SalesMaster): Unit = withContext(Dispatchers.IO) {
        salesMasterDao.updateInvoice(salesMaster)
    }

    suspend fun updateInvoiceStatus(invoiceId: Long, status: String): Unit = withContext(Dispatchers.IO) {
        salesMasterDao.updateStatus(invoiceId, status)
    }

    /**
     * Each call runs on the IO dispatcher, so callers on the main thread do not run the database
     * work there.
     */
    suspend fun getHeldBills(): List<SalesMaster> = withContext(Dispatchers.IO) {
        salesMasterDao.getHeldBills()
    }

    /**
     * The return type is inferred from the DAO, so its nullability follows whatever the DAO
     * declares.
     */
    suspend fun getInvoiceById(invoiceId: Long) = withContext(Dispatchers.IO) {
        salesMasterDao.getInvoiceById(invoiceId)
    }

    suspend fun getInvoiceByNumber(invoiceNumber: String) = withContext(Dispatchers.IO) {
        salesMasterDao.getInvoiceByNumber(invoiceNumber)
    }

    suspend fun getInvoiceWithItems(invoiceId: Long): InvoiceWithItems? = withContext(Dispatchers.IO) {
        salesMasterDao.getInvoiceWithItems(invoiceId)
    }

    suspend fun searchRefundableInvoices(query: String): List<SalesMaster> = withContext(Dispatchers.IO) {
        salesMasterDao.searchRefundableInvoices(query)
    }

    /**
     * Returns completed SalesMaster records in the date range.
     */
    suspend fun getCompletedInvoicesInRange(from: Long, to: Long): List<SalesMaster> = withContext(Dispatchers.IO) {
        // from and to are passed through unchanged; the DAO query decides their units and whether
        // the bounds are inclusive.
        salesMasterDao.getCompletedInvoicesInRange(from, to)
    }

    /**
     * Returns completed SalesMaster records in the date range for one terminal.
     */
    suspend fun getCompletedInvoicesInRangeForTerminal(
        from: Long,
        to: Long,
        terminalId: String
    ): List<SalesMaster> = withContext(Dispatchers.IO) {
        salesMasterDao.getCompletedInvoicesInRangeForTerminal(from, to, terminalId)
    }

    /**
     * Returns aggregated sales totals per terminal for the given time window.
     */
    suspend fun getTerminalSalesBreakdown(from: Long, to: Long): List<TerminalSalesRow> = withContext(Dispatchers.IO) {
        salesMasterDao.getTerminalSalesBreakdown(from, to)
    }

    // ──────────────────────────────────────────────────────────
    // SALES — HISTORY & QUERIES
    // ──────────────────────────────────────────────────────────

    suspend fun getSalesSummary(from: Long, to: Long): SalesSummary = withContext(Dispatchers.IO) {
        salesMasterDao.getSalesSummary(from, to)
    }

    suspend fun getRefundedInvoicesInRange(from: Long, to: Long): List<SalesMaster> =
        withContext(Dispatchers.IO) { salesMasterDao.getRefundedInvoicesInRange(from, to) }

    suspend fun getVoidedInvoicesInRange(from: Long, to: Long): List<SalesMaster> =
        withContext(Dispatchers.IO) { salesMasterDao.getVoidedInvoicesInRange(from, to) }

    /** Invoices in a date range, for export. */
    suspend fun getInvoicesForExport(from: Long, to: Long): List<SalesMaster> =
        withContext(Dispatchers.IO) { salesMasterDao.getInvoicesForExport(from, to) }

    suspend fun countCompletedSales(): Int = withContext(Dispatchers.IO) {
        salesMasterDao.countCompletedSales()
    }

    // ── Sync ──────────────────────────────────────────────────────────────────

    /** Mark a single sale as synced. */
    suspend fun markSaleAsSynced(invoiceId: Long) = withContext(Dispatchers.IO) {
        // Takes one id per call, so a batch from getUnsyncedSales needs one call per sale.
        salesMasterDao.markAsSynced(invoiceId)
    }

    /** Fetch completed sales that have not been synced yet. */
    suspend fun getUnsyncedSales(limit: Int = 50): List<SalesMaster> = withContext(Dispatchers.IO) {
        // Only a limit is passed, with no offset, so a caller works through the backlog by marking
        // each returned sale synced before asking again. The default batch is 50 rows.
        salesMasterDao.getUnsyncedCompletedSales(limit)
    }

    /**
     * flowOn moves only the upstream DAO work to IO; collectors still receive each list on their
     * own context.
     */
    fun observeHeldBills(): Flow<List<SalesMaster>> =
        salesMasterDao.observeHeldBills().flowOn(Dispatchers.IO)

    fun observeCompletedInvoicesInRange(from: Long, to: Long): Flow<List<SalesMaster>> =
        salesMasterDao.observeCompletedInvoicesInRange(from, to).flowOn(Dispatchers.IO)

    /** All invoices regardless of status. */
    fun observeAllInvoices(): Flow<List<SalesMaster>> =
        salesMasterDao.observeAllInvoices().flowOn(Dispatchers.IO)

    suspend fun getItemsByInvoice(invoiceId: Long): List<SalesItem> =
        withContext(Dispatchers.IO) { salesItemDao.getItemsByInvoice(invoiceId) }

    fun observeItemsByInvoice(invoiceId: Long): Flow<List<SalesItem>> =
        salesItemDao.observeItemsByInvoice(invoiceId).flowOn(Dispatchers.IO)

    suspend fun getItemsByProduct(barcode: String): List<SalesItem> =
        withContext(Dispatchers.IO) { salesItemDao.getItemsByProduct(barcode) }

    // ── Reports, sale recording, commissions and customer tags ───────────────────

    // ---- Top-selling product report ----
    suspend fun getTopSellingProducts(from: Long, to: Long, limit: Int): List<TopSellingProduct> =
        withContext(Dispatchers.IO) { salesItemDao.getTopSellingProducts(from, to, limit) }

    suspend fun getProductRevenueStats(from: Long, to: Long): List<ProductRevenueStat> =
        withContext(Dispatchers.IO) { salesItemDao.getProductRevenueStats(from, to) }

    suspend fun getPackageSalesStats(from: Long, to: Long): List<PackageSalesStat> =
        withContext(Dispatchers.IO) { salesItemDao.getPackageSalesStats(from, to) }

    /** Products due for reorder. */
    suspend fun getReorderList(): List<Product> =
        withContext(Dispatchers.IO) { productDao.getReorderList() }

    // getItemCountsByInvoice and getLineDiscountsByInvoice (batched per invoice id) are the
    // extensions in WiPosRepositoryGetItemCountsByInvoice.kt / ...GetLineDiscountsByInvoice.kt.

    /**
     * The master, lines, payments and commissions all go to one database call. Payments and
     * commissions default to empty for sales recorded without them.
     */
    suspend fun recordSale(
        salesMaster: SalesMaster,
        items: List<SalesItem>,
        payments: List<SalesPayment> = emptyList(),
        commissions: List<SalesItemCommission?> = emptyList()
    ): Long = withContext(Dispatchers.IO) { db.recordSale(salesMaster, items, payments, commissions) }

    /** Commission attributions for an invoice. */
    suspend fun getCommissionsForInvoice(invoiceId: Long): List<SalesItemCommission> =
        withContext(Dispatchers.IO) { salesItemCommissionDao.getForInvoice(invoiceId) }

    /** Discount rules, refreshed whenever the rule set changes. */
    fun observeDiscountRules(): Flow<List<DiscountRule>> =
        discountRuleDao.observeAll().flowOn(Dispatchers.IO)

    /** Customer-tag registry. */
    fun observeCustomerTags(): Flow<List<CustomerTag>> =
        customerTagDao.observeTags().flowOn(Dispatchers.IO)

    /** Tag ids attached to [phone]. */
    suspend fun getTagIdsForCustomer(phone: String): List<String> =
        withContext(Dispatchers.IO) { customerTagDao.tagIdsForCustomer(phone) }

    /** Tag links for the customer with [phone]. */
    fun observeTagLinksForCustomer(phone: String): Flow<List<CustomerTagMap>> =
        customerTagDao.observeLinksForCustomer(phone).flowOn(Dispatchers.IO)

    /** Adds or removes [tagId] on the customer with [phone]. */
    suspend fun setCustomerTag(phone: String, tagId: String, on: Boolean) {
        withContext(Dispatchers.IO) { setCustomerTagImpl(phone, tagId, on) }
    }

    /** Create-or-rename a customer tag (preserves id on edit). */
    suspend fun saveCustomerTag(tagId: String?, name: String, color: String): CustomerTag =
        withContext(Dispatchers.IO) {
            // The tag built is returned, so callers get the id that was used, including a
            // generated one.
            saveCustomerTagRow(tagId, name, color)
        }

    /** Delete a tag by id. */
    suspend fun deleteCustomerTag(tagId: String) {
        withContext(Dispatchers.IO) { customerTagDao.deleteTagById(tagId) }
    }

    // ── Customer Tags ─────────────────────────────────────────────────────────────────

    suspend fun getUnsyncedCustomerTags(): List<CustomerTag> = withContext(Dispatchers.IO) {
        customerTagDao.getUnsyncedTags()
    }

    suspend fun markCustomerTagSynced(tagId: String): Unit = withContext(Dispatchers.IO) {
        customerTagDao.markTagSynced(tagId)
    }

    suspend fun getUnsyncedCustomerTagLinks(): List<CustomerTagMap> = withContext(Dispatchers.IO) {
        customerTagDao.getUnsyncedLinks()
    }

    /**
     * A link is identified by the phone and tag pair, not by a single id.
     */
    suspend fun markCustomerTagLinkSynced(phone: String, tagId: String): Unit = withContext(Dispatchers.IO) {
        customerTagDao.markLinkSynced(phone, tagId)
    }

    // ── Discount Rules ─────────────────────────────────────────────────────────────────

    suspend fun getUnsyncedDiscountRules(): List<DiscountRule> = withContext(Dispatchers.IO) {
        discountRuleDao.getUnsynced()
    }

    suspend fun markDiscountRuleSynced(ruleId: String): Unit = withContext(Dispatchers.IO) {
        discountRuleDao.markSynced(ruleId)
    }

    // ── Expenses & Categories ────────────────────────────────────────────────────

    fun observeExpenses(): Flow<List<Expense>> = expenseDao.observeAll().flowOn(Dispatchers.IO)

    /**
     * flowOn moves only the upstream query to IO; collectors keep their own context.
     */
    fun observeExpenseCategories(): Flow<List<ExpenseCategory>> =
        expenseCategoryDao.observeAll().flowOn(Dispatchers.IO)

    suspend fun getExpenseById(id: String): Expense? = withContext(Dispatchers.IO) {
        expenseDao.getById(id)
    }

    suspend fun getMonthlyExpenseTemplates(): List<Expense> = withContext(Dispatchers.IO) {
        expenseDao.getMonthlyTemplates()
    }

    // saveExpense is the extension in WiPosRepositorySaveExpense.kt.

    suspend fun deleteExpense(id: String): Unit = withContext(Dispatchers.IO) {
        expenseDao.deleteById(id)
    }

    // saveExpenseCategory is the extension in WiPosRepositorySaveExpenseCategory.kt.

    suspend fun deleteExpenseCategory(id: String): Unit = withContext(Dispatchers.IO) {
        expenseCategoryDao.deleteById(id)
    }

    // Syncing of expenses, expense categories, discount rules and customer tags
    // between the local database and the cloud, all on the IO dispatcher.
    suspend fun getUnsyncedExpenses(): List<Expense> = withContext(Dispatchers.IO) { expenseDao.getUnsynced() }
    suspend fun markExpenseSynced(id: String): Unit = withContext(Dispatchers.IO) { expenseDao.markSynced(id) }

    suspend fun getUnsyncedExpenseCategories(): List<ExpenseCategory> = withContext(Dispatchers.IO) { expenseCategoryDao.getUnsynced() }
    suspend fun markExpenseCategorySynced(id: String): Unit = withContext(Dispatchers.IO) { expenseCategoryDao.markSynced(id) }

    /**
     * The whole cloud batch goes to the DAO in one call; an empty list is passed through
     * unchanged.
     */
    suspend fun upsertExpensesFromCloud(rows: List<Expense>): Unit = withContext(Dispatchers.IO) {
        expenseDao.upsertAll(rows)
    }
    suspend fun upsertExpenseCategoriesFromCloud(rows: List<ExpenseCategory>): Unit = withContext(Dispatchers.IO) {
        expenseCategoryDao.upsertAll(rows)
    }

    suspend fun upsertDiscountRulesFromCloud(rules: List<DiscountRule>): Unit = withContext(Dispatchers.IO) {
        discountRuleDao.upsertAll(rules)
    }

    suspend fun upsertCustomerTagsFromCloud(tags: List<CustomerTag>): Unit = withContext(Dispatchers.IO) {
        customerTagDao.upsertTags(tags)
    }
    /**
     * Tags and tag links are written by separate calls, so any order between them is up to the
     * caller.
     */
    suspend fun upsertCustomerTagMapFromCloud(links: List<CustomerTagMap>): Unit = withContext(Dispatchers.IO) {
        customerTagDao.upsertLinks(links)
    }

    // ----------------------------------------------------------------- Sales / commissions

    /**
     * Loads everything [CommissionEngine] needs to resolve a sale: the employees' default
     * rates and the active commission rules. See [CommissionEngine.Context].
     */
    suspend fun getCommissionContext(): CommissionEngine.Context = withContext(Dispatchers.IO) {
        // associate keeps the last entry for a repeated employeeId, so a duplicate id silently
        // takes the later default rate.
        CommissionEngine.Context(
            employeeDefaultPercent = employeeDao.getAll().associate { it.employeeId to it.defaultCommissionPercent },
            activeRules = commissionRuleDao.getAllActive(),
        )
    }

    /** Category ids keyed by category name. */
    suspend fun getCategoryIdByName(): Map<String, String> = withContext(Dispatchers.IO) {
        // If two categories share a name, the later one's id wins and the earlier id cannot be
        // looked up by name.
        categoryDao.getAll().associate { it.name to it.categoryId }
    }

    /** Per-item commission rows for a sale about to be written. */
    suspend fun resolveCommissions(
        master: SalesMaster,
        items: List<SalesItem>,
    ): List<SalesItemCommission?> = withContext(Dispatchers.IO) {
        // A fresh context is loaded on every call (in resolveCommissionRows), so rule and
        // default-rate changes apply from the next sale on. A null entry means that line earns no
        // commission.
        resolveCommissionRows(master, items)
    }

    /** Looks a completed sale up by its printed receipt token. */
    suspend fun getSaleByReceiptToken(token: String): SalesMaster? = withContext(Dispatchers.IO) {
        salesMasterDao.getByReceiptToken(token)
    }

    // ----------------------------------------------------------------- ODS orders

    /**
     * Creates the ODS entry for a completed sale: copies the invoice's identity onto a
     * new [OdsOrder] and lets the database assign its number. A blank customer name is
     * stored as null.
     *
     * @return the new ods_order id.
     */
    suspend fun recordOdsOrder(master: SalesMaster, source: String): Long =
        withContext(Dispatchers.IO) {
            // orderNo is passed as 0 because insertOdsOrderWithNumber assigns the real number.
            // The day key comes from the sale's own timestamp, not the current time, so a sale is
            // filed under the day it was made.
            db.insertOdsOrderWithNumber(
                OdsOrder(
                    invoiceId = master.invoiceId,
                    invoiceNumber = master.invoiceNumber,
                    terminalId = master.terminalId,
                    dayKey = odsDayKeyFor(master.timestamp),
                    orderNo = 0,
                    source = source,
                    customerName = master.customerName?.takeIf { it.isNotBlank() },
                )
            )
        }

    /** Cancels the ODS rows for an invoice. */
    suspend fun cancelOdsOrderForInvoice(invoiceId: Long): Int =
        withContext(Dispatchers.IO) { odsOrderDao.cancelForInvoice(invoiceId) }

    suspend fun getOdsOrderById(id: Long): OdsOrder? =
        withContext(Dispatchers.IO) { odsOrderDao.getById(id) }

    /** The ODS row for an invoice, or null. */
    suspend fun getOdsOrderByInvoiceId(invoiceId: Long): OdsOrder? =
        withContext(Dispatchers.IO) { odsOrderDao.getByInvoiceId(invoiceId) }

    /** Live active ODS orders for one day key. */
    fun observeActiveOdsOrders(dayKey: String): Flow<List<OdsOrder>> =
        odsOrderDao.observeActive(dayKey)

    /** Live active ODS orders for today's day key, as it is when the flow is made. */
    fun observeOdsActiveOrders(): Flow<List<OdsOrder>> =
        observeActiveOdsOrders(odsDayKeyFor(System.currentTimeMillis()))

    /**
     * The same yyyyMMdd key as OdsOrders.dayKeyFor (device time zone, ASCII digits); ods/ is built
     * after this layer, so the repository keeps its own copy of the one-liner.
     */
    private fun odsDayKeyFor(timestampMs: Long): String =
        SimpleDateFormat("yyyyMMdd", Locale.US).format(Date(timestampMs))

    /**
     * One-time snapshot of the same rows that observeActiveOdsOrders streams.
     */
    suspend fun getActiveOdsOrders(dayKey: String): List<OdsOrder> =
        withContext(Dispatchers.IO) { odsOrderDao.getActive(dayKey) }

    /**
     * Collects every still-active ods_order under [dayKey]. Returns how many were collected.
     */
    suspend fun startNewOdsDay(dayKey: String): Int =
        withContext(Dispatchers.IO) { odsOrderDao.collectAllActive(dayKey) }

    // ODS order operations

    suspend fun autoCollectStaleReadyOds(cutoffMs: Long): Int = withContext(Dispatchers.IO) {
        odsOrderDao.autoCollectReadyBefore(cutoffMs)
    }

    suspend fun markOdsOrderReady(id: Long): Boolean = withContext(Dispatchers.IO) {
        // True only when the update changed at least one row. An id that matches no row gives
        // false.
        odsOrderDao.markReady(id) > 0
    }

    suspend fun markOdsOrderCollected(id: Long): Boolean = withContext(Dispatchers.IO) {
        odsOrderDao.markCollected(id) > 0
    }

    suspend fun recallOdsOrder(id: Long): Boolean = withContext(Dispatchers.IO) {
        odsOrderDao.recallToPreparing(id) > 0
    }

    /**
     * The default of 168 hours is 7 days, or 604,800,000 ms. The cutoff passed on is now minus
     * that window, so a run at time T uses T − 604,800,000.
     */
    suspend fun pruneOdsOrders(olderThanMs: Long = 168L * 60 * 60 * 1000): Int = withContext(Dispatchers.IO) {
        odsOrderDao.prune(System.currentTimeMillis() - olderThanMs)
    }

    suspend fun getIdempotentResponse(opId: String): String? = withContext(Dispatchers.IO) {
        hubIdempotencyDao.responseFor(opId)
    }

    // ── store a successful response for an opId ──────
    suspend fun putIdempotentResponse(opId: String, responseJson: String): Unit = withContext(Dispatchers.IO) {
        hubIdempotencyDao.insert(HubIdempotencyRecord(opId = opId, responseJson = responseJson))
    }

    // ── drop replay records older than `cutoff` ─────
    suspend fun pruneIdempotency(cutoff: Long): Unit = withContext(Dispatchers.IO) {
        hubIdempotencyDao.pruneOlderThan(cutoff)
    }

    // ── upsert a counterSession from remote ──
    suspend fun upsertCounterSession(session: CounterSession): Unit = withContext(Dispatchers.IO) {
        counterSessionDao.upsert(session)
    }

    // Writes a sale received from a remote device in one transaction; false if it could not be stored.
    suspend fun insertRemoteSale(
        master: SalesMaster,
        items: List<SalesItem>,
        payments: List<SalesPayment>,
    ): Boolean = withContext(Dispatchers.IO) {
        try {
            // The inserts and the synced mark commit together or not at all. An exception rolls
            // the whole batch back, so a master is never left stored without its items and
            // payments.
            db.withTransaction {
                InsertRemoteSaleLambda(this@WiPosRepository, master, items, payments)()
            }
            true
        } catch (e: Exception) {
            AppLogger.w("WiPosRepository", "insertRemoteSale skipped (id ${master.invoiceId}): ${e.message}")
            false
        }
    }

    val PENDING_INVOICE_NUMBER: String = "PENDING SYNC"

    // ── Satellite pending-sale operations ─────────────────────────────────────

    /**
     * Inserts a satellite sale that has been accepted locally but not yet synced,
     * inside a single database transaction.
     *
     * Idempotency: if [SQLiteConstraintException] is thrown and a row with the same
     * receipt token already exists, returns the existing invoiceId instead of re-throwing.
     *
     * @return The local [SalesMaster.invoiceId] of the inserted (or existing) record.
     */
    suspend fun insertSatellitePendingSale(
        master: SalesMaster,
        items: List<SalesItem>,
        payments: List<SalesPayment>,
    ): Long = withContext(Dispatchers.IO) {
        // The catch sits outside the transaction, so a constraint failure has already rolled back
        // the master, items and payments before the lookup runs. A retried submit with the same
        // receipt token then yields the first row's id and leaves no partial copy.
        try {
            // Master, items and payments commit together or not at all. A failure in any insert
            // leaves none of them stored.
            db.withTransaction {
                InsertSatellitePendingSaleLambda(this@WiPosRepository, master, items, payments)()
            }
        } catch (e: SQLiteConstraintException) {
            // Row with this receipt token already exists — return it rather than propagating.
            val existing = salesMasterDao.getByReceiptToken(master.receiptToken)
                ?: throw e  // No existing row found — different constraint violation
            // This is the id of the earlier row. The items and payments passed to this call are
            // discarded, not merged into it.
            existing.invoiceId
        }
    }

    /** Returns the satellite sales still pending sync. */
    suspend fun getSatellitePendingSales(): List<SalesMaster> =
        withContext(Dispatchers.IO) { salesMasterDao.getSatellitePendingSales() }

    /** Returns the count of satellite sales with the given [state]. */
    suspend fun countSatellitePending(state: Int): Int =
        withContext(Dispatchers.IO) { salesMasterDao.countSatellitePending(state) }

    /** Reactive count of satellite sales with the given [state]. */
    fun observeSatellitePendingCount(state: Int): Flow<Int> =
        salesMasterDao.observeSatellitePendingCount(state)
            .flowOn(Dispatchers.IO)

    /**
     * Promotes a pending satellite sale, assigning it [invoiceNumber] and stamping
     * the current time.
     */
    suspend fun promoteSatellitePendingSale(invoiceId: Long, invoiceNumber: String): Unit =
        withContext(Dispatchers.IO) {
            // The stamp is the device clock at promotion time, not the time the sale was accepted.
            salesMasterDao.promoteSatellitePendingSale(invoiceId, invoiceNumber, System.currentTimeMillis())
        }

    /** Marks a pending satellite sale as rejected, stamping the current time. */
    suspend fun markSatellitePendingRejected(invoiceId: Long): Unit =
        withContext(Dispatchers.IO) {
            // The rejection time also comes from the device clock at the moment of this call.
            salesMasterDao.markSatellitePendingRejected(invoiceId, System.currentTimeMillis())
        }

    /** Returns all payment rows for a given [invoiceId]. */
    suspend fun getPaymentsForInvoice(invoiceId: Long): List<SalesPayment> =
        withContext(Dispatchers.IO) { salesPaymentDao.getPaymentsForInvoice(invoiceId) }

    // ── Payment summary aggregation ───────────────────────────────────────────

    /** Returns per-method payment totals between [from] and [to]. */
    suspend fun getPaymentTotalsInRange(from: Long, to: Long): List<PaymentMethodTotal> =
        withContext(Dispatchers.IO) { salesPaymentDao.getPaymentTotalsInRange(from, to) }

    /** Returns per-method payment totals between [from] and [to] for the terminal [terminalId]. */
    suspend fun getPaymentTotalsInRangeForTerminal(
        from: Long,
        to: Long,
        terminalId: String,
    ): List<PaymentMethodTotal> =
        withContext(Dispatchers.IO) {
            salesPaymentDao.getPaymentTotalsInRangeForTerminal(from, to, terminalId)
        }

    // ═══════════════════════════════════════════════════════════
    // PARTIAL REFUND — selectively refund individual items
    // ═══════════════════════════════════════════════════════════

    /** Process selected item refunds from an original invoice. */
    suspend fun processPartialRefund(
        originalInvoiceId: Long,
        refundInvoice:     SalesMaster,
        refundItemIds:     List<Long>,
        returnStock:       Boolean
    ): Long = withContext(Dispatchers.IO) {
        db.processPartialRefund(originalInvoiceId, refundInvoice, refundItemIds, returnStock)
    }

    // ═══════════════════════════════════════════════════════════
    // REMOTE REFUND MIRROR
    //
    // Mirrors a refund of an original invoice that was made
    // elsewhere into the local database.
    // ═══════════════════════════════════════════════════════════
    suspend fun mirrorRemoteRefund(
        originalInvoiceId: Long,
        refundedItemIds:   List<Long>,
        originalBecameRefunded: Boolean,
        refundReason:      String,
        stockReturned:     Boolean,
        noReturnReason:    String,
        refundMaster:      SalesMaster,
        refundItems:       List<SalesItem>
    ) = withContext(Dispatchers.IO) {
        db.mirrorRemoteRefund(
            originalInvoiceId, refundedItemIds, originalBecameRefunded,
            refundReason, stockReturned, noReturnReason,
            refundMaster, refundItems
        )
    }

    // ═══════════════════════════════════════════════════════════
    // HOLD & VOID
    // ═══════════════════════════════════════════════════════════

    // holdBill (save a bill as HELD; stock is NOT reduced) is the extension in
    // WiPosRepositoryHoldBill.kt.

    /** Void a HELD bill. Stock was never reduced so no stock restore needed. */
    suspend fun voidHeldBill(invoiceId: Long) = withContext(Dispatchers.IO) {
        salesMasterDao.updateStatus(invoiceId, "VOID")
    }

    /** Void a COMPLETED sale. */
    suspend fun voidCompletedSale(invoiceId: Long, reason: String) {
        withContext(Dispatchers.IO) { db.voidCompletedSale(invoiceId, reason) }
    }

    // ═══════════════════════════════════════════════════════════
    // INVOICE NUMBER
    // ═══════════════════════════════════════════════════════════

    suspend fun generateNextInvoiceNumber(): String = withContext(Dispatchers.IO) {
        // Locale.US keeps the date digits ASCII whatever the device language.
        val dateFmt  = SimpleDateFormat("yyyyMMdd", Locale.US)
        val today    = dateFmt.format(Date())
        val prefix   = "INV-$today-"
        // Parsing today's formatted date back gives midnight at the start of today in the default
        // time zone, so the window covers the whole local day.
        val dayStart = dateFmt.parse(today)!!.time
        // This is the last millisecond of the day: midnight plus 86,400,000 ms minus 1.
        val dayEnd   = dayStart + 86_400_000L - 1
        val invoicesToday = salesMasterDao.getInvoicesForExport(dayStart, dayEnd)
        // Only invoices carrying today's prefix count. A count of 4 gives "005". padStart only
        // pads, so a count of 999 gives "1000".
        val count    = invoicesToday.count { it.invoiceNumber.startsWith(prefix) }
        prefix + (count + 1).toString().padStart(3, '0')
    }

    // PULL SALES FROM CLOUD: pullSalesFromCloud is the extension in ImportSalesFromCloud.kt.

    // ── Customer helpers ──────────────────────────────────────────────────────

    /** Search customers with the trimmed [query]. */
    suspend fun searchCustomers(query: String): List<Customer> = withContext(Dispatchers.IO) {
        // Leading and trailing spaces are dropped, so "  081 " and "081" search alike.
        customerDao.search(query.trim())
    }

    /** Insert or update a customer. Keeps the existing name/remark when null or blank is passed. */
    suspend fun upsertCustomer(phone: String, name: String?, remark: String? = null): Customer =
        withContext(Dispatchers.IO) {
            val existing = customerDao.getByPhone(phone)
            val customer = Customer(
                phone     = phone,
                name      = name?.takeIf { it.isNotBlank() } ?: existing?.name,
                remark    = remark?.takeIf { it.isNotBlank() } ?: existing?.remark,
                createdAt = existing?.createdAt ?: System.currentTimeMillis(),
                updatedAt = System.currentTimeMillis()
            )
            customerDao.upsert(customer)
            customer
        }

    /**
     * Explicitly set a customer's [name] and/or [remark], or clear them.
     * Unlike [upsertCustomer], blank values clear previously saved fields
     * instead of keeping them.
     */
    suspend fun updateCustomerDetails(phone: String, name: String?, remark: String?): Customer =
        withContext(Dispatchers.IO) {
            val existing = customerDao.getByPhone(phone)
            val customer = Customer(
                phone     = phone,
                name      = name?.trim()?.takeIf { it.isNotEmpty() },
                remark    = remark?.trim()?.takeIf { it.isNotEmpty() },
                createdAt = existing?.createdAt ?: System.currentTimeMillis(),
                updatedAt = System.currentTimeMillis()
            )
            customerDao.upsert(customer)
            customer
        }

    /** All customers (reactive). */
    fun observeCustomers(): Flow<List<Customer>> = customerDao.observeAll()

    suspend fun getCustomer(phone: String): Customer? = withContext(Dispatchers.IO) {
        customerDao.getByPhone(phone)
    }

    /** Removes the customer with [phone] (the POS customer book's delete). */
    suspend fun deleteCustomer(phone: String) {
        withContext(Dispatchers.IO) { customerDao.deleteByPhone(phone) }
    }

    /** Customers that still need to be synced to the cloud. */
    suspend fun getUnsyncedCustomers(): List<Customer> = withContext(Dispatchers.IO) {
        customerDao.getUnsynced()
    }

    /** Mark a customer as synced to the cloud. */
    suspend fun markCustomerSynced(phone: String) {
        withContext(Dispatchers.IO) {
            customerDao.markSynced(phone)
        }
    }

    /**
     * Store customer records from the cloud locally unless the local row is strictly newer (see
     * [upsertCustomersFromCloudImpl]). Returns the LOCAL rows that are newer than the cloud's, for
     * pushing back.
     */
    suspend fun upsertCustomersFromCloud(cloud: List<Customer>): List<Customer> =
        withContext(Dispatchers.IO) { upsertCustomersFromCloudImpl(cloud) }

    // ── Purchase history ──────────────────────────────────────────────────────

    /**
     * All invoices for [phone].
     * Delegates to [SalesMasterDao.getInvoicesForCustomerPhone].
     */
    suspend fun getPurchaseHistory(phone: String): List<SalesMaster> =
        withContext(Dispatchers.IO) { salesMasterDao.getInvoicesForCustomerPhone(phone) }

    // ── Restock helpers ──────────────────────────────────────────────────────

    /** Restock history stream, collected on the IO dispatcher. */
    fun observeRestockHistory(): Flow<List<RestockWithItems>> =
        restockDao.observeAllRestocks().flowOn(Dispatchers.IO)

    /**
     * Write a new restock session via [WiPosDatabase.recordRestock].
     */
    suspend fun recordRestock(
        master: RestockMaster,
        items: List<RestockItem>
    ): Long = withContext(Dispatchers.IO) {
        db.recordRestock(master, items)
    }

    // ═══════════════════════════════════════════════
    // ─── Restock Numbering ──────────────────────────────────
    // ═══════════════════════════════════════════════

    /** Generate next restock number: RST-YYYYMMDD-NNN */
    suspend fun generateNextRestockNumber(): String = withContext(Dispatchers.IO) {
        // Locale.US keeps the digits ASCII whatever the device locale. A new formatter is made per
        // call because SimpleDateFormat is not thread-safe.
        val dateFmt = SimpleDateFormat("yyyyMMdd", Locale.US)
        val today = dateFmt.format(Date())
        // Parsing the formatted date back drops the time of day, giving the start of today in the
        // device's default time zone.
        val dayStart = dateFmt.parse(today)!!.time
        // 86400000 ms is 24 hours; subtracting 1 makes dayEnd the last millisecond of the day.
        val dayEnd = dayStart + 86400000L - 1L
        val count = restockDao.countRestocksInDay(dayStart, dayEnd)
        // Sequence is one more than today's count, zero-padded to three digits: a count of 4 gives
        // "005". Past 999 the number simply grows to four digits.
        val seq = (count + 1).toString().padStart(3, '0')
        "RST-$today-$seq"
    }

    // ═══════════════════════════════════════════════
    // ─── Food & Beverage Tables ──────────────────────────────
    // ═══════════════════════════════════════════════

    fun observeTablesWithOrders(): Flow<List<FnbTableWithOrders>> =
        fnbTableDao.observeTablesWithOrders().flowOn(Dispatchers.IO)

    suspend fun insertFnbTable(table: FnbTable): Long =
        withContext(Dispatchers.IO) { fnbTableDao.insert(table) }

    suspend fun updateFnbTable(table: FnbTable): Unit =
        withContext(Dispatchers.IO) { fnbTableDao.update(table) }

    suspend fun deleteFnbTable(table: FnbTable): Unit =
        withContext(Dispatchers.IO) { fnbTableDao.delete(table) }

    suspend fun updateFnbTableStatus(tableId: Long, status: String): Unit =
        withContext(Dispatchers.IO) { fnbTableDao.updateStatus(tableId, status) }

    suspend fun deleteFnbTableById(tableId: Long): Unit =
        withContext(Dispatchers.IO) { fnbTableDao.deleteById(tableId) }

    suspend fun deleteAllFnbTables(): Unit =
        withContext(Dispatchers.IO) { fnbTableDao.deleteAll() }

    suspend fun getUnsyncedFnbTables(): List<FnbTable> =
        withContext(Dispatchers.IO) { fnbTableDao.getUnsynced() }

    suspend fun markFnbTableSynced(tableId: Long): Unit =
        withContext(Dispatchers.IO) { fnbTableDao.markSynced(tableId) }

    suspend fun getFnbTableByCloudId(cloudId: String): FnbTable? =
        withContext(Dispatchers.IO) { fnbTableDao.getByCloudId(cloudId) }

    // ── F&B Orders ────────────────────────────────────────────────────────

    suspend fun getFnbOrderById(orderId: Long): FnbOrder? = withContext(Dispatchers.IO) {
        // Each suspend call switches to the IO dispatcher for the DAO call and resumes in the
        // caller's context, so main-thread callers need no switch of their own.
        fnbOrderDao.getById(orderId)
    }

    suspend fun getOpenOrderForTable(tableId: Long): FnbOrder? = withContext(Dispatchers.IO) {
        fnbOrderDao.getOpenOrderForTable(tableId)
    }

    /**
     * Only the upstream DAO flow runs on IO; collectors keep their own dispatcher, and nothing is
     * queried until collection starts.
     */
    fun observeOrderWithItems(orderId: Long): Flow<FnbOrderWithItems?> =
        fnbOrderDao.observeOrderWithItems(orderId).flowOn(Dispatchers.IO)

    /** The order with its items, as a live flow (same as [observeOrderWithItems]). */
    fun getFnbOrderWithItems(orderId: Long): Flow<FnbOrderWithItems?> = observeOrderWithItems(orderId)

    suspend fun insertFnbOrder(order: FnbOrder): Long = withContext(Dispatchers.IO) {
        fnbOrderDao.insert(order)
    }

    suspend fun updateFnbOrderStatus(orderId: Long, status: String): Unit = withContext(Dispatchers.IO) {
        fnbOrderDao.updateStatus(orderId, status)
    }

    /**
     * Status and reason are sent in one DAO call rather than two separate updates.
     */
    suspend fun updateFnbOrderStatusWithVoidReason(orderId: Long, status: String, reason: String): Unit = withContext(Dispatchers.IO) {
        fnbOrderDao.updateStatusWithVoidReason(orderId, status, reason)
    }

    /**
     * A null result is passed on unchanged, so callers must handle it.
     */
    suspend fun getMaxFnbRunningNumberToday(startOfDayMs: Long): Int? = withContext(Dispatchers.IO) {
        fnbOrderDao.getMaxRunningNumberToday(startOfDayMs)
    }

    suspend fun getUnsyncedPaidFnbOrders(): List<FnbOrder> = withContext(Dispatchers.IO) {
        fnbOrderDao.getUnsyncedPaidOrders()
    }

    suspend fun markFnbOrderSynced(orderId: Long): Unit = withContext(Dispatchers.IO) {
        fnbOrderDao.markSynced(orderId)
    }

    // ── F&B Order Items ───────────────────────────────────────────────────

    suspend fun getFnbOrderItems(orderId: Long): List<FnbOrderItem> = withContext(Dispatchers.IO) {
        fnbOrderItemDao.getByOrder(orderId)
    }

    suspend fun insertFnbOrderItem(item: FnbOrderItem): Long = withContext(Dispatchers.IO) {
        fnbOrderItemDao.insert(item)
    }

    // ─── F&B Order Items ───────────────────────────────────────────────────

    suspend fun updateFnbOrderItem(item: FnbOrderItem): Unit = withContext(kotlinx.coroutines.Dispatchers.IO) {
        // Each write suspends the caller until the DAO call returns on the IO dispatcher, so code
        // after it sees the change applied, and a DAO exception is rethrown here.
        fnbOrderItemDao.update(item)
    }

    suspend fun deleteFnbOrderItem(item: FnbOrderItem): Unit = withContext(kotlinx.coroutines.Dispatchers.IO) {
        fnbOrderItemDao.delete(item)
    }

    suspend fun markFnbItemFired(itemId: Long): Unit = withContext(kotlinx.coroutines.Dispatchers.IO) {
        fnbOrderItemDao.markFired(itemId)
    }

    /**
     * Takes an order id, not an item id. Which rows it marks is decided by
     * fnbOrderItemDao.markAllFired.
     */
    suspend fun markAllFnbItemsFired(orderId: Long): Unit = withContext(kotlinx.coroutines.Dispatchers.IO) {
        fnbOrderItemDao.markAllFired(orderId)
    }

    /**
     * The note is passed through unchanged, with no trimming or length check.
     */
    suspend fun updateFnbOrderItemNote(itemId: Long, note: String): Unit = withContext(kotlinx.coroutines.Dispatchers.IO) {
        fnbOrderItemDao.updateNote(itemId, note)
    }

    // ─── Modifier Groups ───────────────────────────────────────────────────

    fun observeModifierGroupsWithModifiers(): Flow<List<ModifierGroupWithModifiers>> =
        modifierGroupDao.observeAllWithModifiers()
            .flowOn(kotlinx.coroutines.Dispatchers.IO)

    /**
     * Returns a one-time snapshot. Unlike the Flow above, later changes are not delivered.
     */
    suspend fun getModifierGroupsForProduct(barcode: String): List<ModifierGroupWithModifiers> =
        withContext(kotlinx.coroutines.Dispatchers.IO) {
            modifierGroupDao.getGroupsForProduct(barcode)
        }

    /**
     * Returns whatever modifierGroupDao.insert returns, unchanged.
     */
    suspend fun insertModifierGroup(group: ModifierGroup): Long =
        withContext(kotlinx.coroutines.Dispatchers.IO) {
            modifierGroupDao.insert(group)
        }

    suspend fun updateModifierGroup(group: ModifierGroup): Unit = withContext(kotlinx.coroutines.Dispatchers.IO) {
        modifierGroupDao.update(group)
    }

    suspend fun deleteModifierGroup(group: ModifierGroup): Unit = withContext(kotlinx.coroutines.Dispatchers.IO) {
        modifierGroupDao.delete(group)
    }

    suspend fun getAllModifierGroups(): List<ModifierGroup> = withContext(kotlinx.coroutines.Dispatchers.IO) {
        modifierGroupDao.getAll()
    }

    // --- Modifier groups ---
    suspend fun getUnsyncedModifierGroups() = withContext(Dispatchers.IO) { modifierGroupDao.getUnsynced() }
    /**
     * The declared Unit return type drops whatever the DAO call returns, so callers never depend
     * on that result.
     */
    suspend fun markModifierGroupSynced(groupId: Long): Unit = withContext(Dispatchers.IO) { modifierGroupDao.markSynced(groupId) }
    suspend fun getModifierGroupByCloudId(cloudId: String) = withContext(Dispatchers.IO) { modifierGroupDao.getByCloudId(cloudId) }

    suspend fun insertModifier(modifier: Modifier) = withContext(Dispatchers.IO) { modifierDao.insert(modifier) }
    suspend fun updateModifier(modifier: Modifier): Unit = withContext(Dispatchers.IO) { modifierDao.update(modifier) }
    suspend fun deleteModifier(modifier: Modifier): Unit = withContext(Dispatchers.IO) { modifierDao.delete(modifier) }
    suspend fun setModifierActive(modifierId: Long, active: Boolean): Unit = withContext(Dispatchers.IO) { modifierDao.setActive(modifierId, active) }
    suspend fun getUnsyncedModifiers() = withContext(Dispatchers.IO) { modifierDao.getUnsynced() }
    suspend fun markModifierSynced(modifierId: Long): Unit = withContext(Dispatchers.IO) { modifierDao.markSynced(modifierId) }
    suspend fun getModifierByCloudId(cloudId: String) = withContext(Dispatchers.IO) { modifierDao.getByCloudId(cloudId) }

    /**
     * Returns without suspending because this only builds the flow; the query runs when it is
     * collected. flowOn moves that upstream work to IO, while the collector keeps its own context.
     */
    fun observeGroupIdsForProduct(barcode: String) = productModifierGroupDao.observeGroupIdsForProduct(barcode).flowOn(Dispatchers.IO)
    fun observeAllProductModifierLinks() = productModifierGroupDao.observeAll().flowOn(Dispatchers.IO)

    // ── Product–modifier links and additional charge groups ──────────────────────

    /**
     * Each call suspends the caller while the DAO runs on IO, so main-thread callers never block.
     * Calls are independent; a sequence like unlink-all then link is not one transaction here.
     */
    suspend fun getAllProductModifierLinks(): List<ProductModifierGroup> = withContext(Dispatchers.IO) { productModifierGroupDao.getAll() }
    suspend fun linkProductModifierGroup(link: ProductModifierGroup): Unit = withContext(Dispatchers.IO) { productModifierGroupDao.link(link) }
    suspend fun unlinkProductModifierGroup(barcode: String, groupId: Long): Unit = withContext(Dispatchers.IO) { productModifierGroupDao.unlinkByIds(barcode, groupId) }
    suspend fun unlinkAllModifierGroups(barcode: String): Unit = withContext(Dispatchers.IO) { productModifierGroupDao.unlinkAllForProduct(barcode) }
    suspend fun unlinkAllProductsForModifierGroup(groupId: Long): Unit = withContext(Dispatchers.IO) { productModifierGroupDao.unlinkAllForGroup(groupId) }
    suspend fun getLinksForProduct(barcode: String): List<ProductModifierGroup> = withContext(Dispatchers.IO) { productModifierGroupDao.getLinksForProduct(barcode) }
    suspend fun getAllModifierLinkedBarcodes(): List<String> = withContext(Dispatchers.IO) { productModifierGroupDao.getAllLinkedBarcodes() }

    /**
     * Not suspend: the returned flow is cold, so the query runs only when collected, and flowOn
     * moves only the upstream DAO work onto IO while values reach the collector in its own
     * context.
     */
    fun observeAdditionalChargeGroupsWithCharges(): Flow<List<AdditionalChargeGroupWithCharges>> =
        additionalChargeGroupDao.observeAllWithCharges().flowOn(Dispatchers.IO)
    suspend fun getAdditionalChargeGroupsForProduct(barcode: String): List<AdditionalChargeGroupWithCharges> =
        withContext(Dispatchers.IO) { additionalChargeGroupDao.getGroupsForProduct(barcode) }
    suspend fun insertAdditionalChargeGroup(group: AdditionalChargeGroup): Long =
        withContext(Dispatchers.IO) { additionalChargeGroupDao.insert(group) }
    suspend fun updateAdditionalChargeGroup(group: AdditionalChargeGroup): Unit =
        withContext(Dispatchers.IO) { additionalChargeGroupDao.update(group) }

    // ── Additional charges and charge-group sync ─────────────────────────────────

    suspend fun getUnsyncedAdditionalCharges(): List<AdditionalCharge> =
        withContext(Dispatchers.IO) { additionalChargeDao.getUnsynced() }

    suspend fun markAdditionalChargeSynced(chargeId: Long) {
        withContext(Dispatchers.IO) { additionalChargeDao.markSynced(chargeId) }
    }

    suspend fun deleteAdditionalChargeGroup(group: AdditionalChargeGroup) {
        withContext(Dispatchers.IO) { additionalChargeGroupDao.delete(group) }
    }

    suspend fun getAllAdditionalChargeGroups(): List<AdditionalChargeGroup> =
        withContext(Dispatchers.IO) { additionalChargeGroupDao.getAll() }

    suspend fun getUnsyncedAdditionalChargeGroups(): List<AdditionalChargeGroup> =
        withContext(Dispatchers.IO) { additionalChargeGroupDao.getUnsynced() }

    suspend fun markAdditionalChargeGroupSynced(groupId: Long) {
        withContext(Dispatchers.IO) { additionalChargeGroupDao.markSynced(groupId) }
    }

    /**
     * Null means no group matched this cloud id, and callers must handle that case.
     */
    suspend fun getAdditionalChargeGroupByCloudId(cloudId: String): AdditionalChargeGroup? =
        withContext(Dispatchers.IO) { additionalChargeGroupDao.getByCloudId(cloudId) }

    /**
     * The Long comes straight from the DAO insert, unchanged.
     */
    suspend fun insertAdditionalCharge(charge: AdditionalCharge): Long =
        withContext(Dispatchers.IO) { additionalChargeDao.insert(charge) }

    suspend fun updateAdditionalCharge(charge: AdditionalCharge) {
        withContext(Dispatchers.IO) { additionalChargeDao.update(charge) }
    }

    suspend fun deleteAdditionalCharge(charge: AdditionalCharge) {
        withContext(Dispatchers.IO) { additionalChargeDao.delete(charge) }
    }

    /** Creates an active charge group named [name] and returns its id. */
    suspend fun addAdditionalChargeGroup(name: String): Long =
        insertAdditionalChargeGroup(AdditionalChargeGroup(name = name))

    /** Creates a charge in [groupId] and returns its id. */
    suspend fun addAdditionalCharge(groupId: Long, name: String, valueType: String, value: Double): Long =
        insertAdditionalCharge(AdditionalCharge(groupId = groupId, name = name, valueType = valueType, value = value))

    // ── Additional Charges (fees & taxes) ────────────────────────────────────

    suspend fun getAdditionalChargeByCloudId(cloudId: String) = withContext(Dispatchers.IO) {
        // The return type is inferred from the DAO, so changing that DAO's signature changes this
        // method too.
        additionalChargeDao.getByCloudId(cloudId)
    }

    /** Observe additional-charge group IDs linked to [barcode]. */
    fun observeAdditionalChargeGroupIdsForProduct(barcode: String): Flow<List<Long>> =
        productAdditionalChargeGroupDao.observeGroupIdsForProduct(barcode).flowOn(Dispatchers.IO)

    /**
     * flowOn moves only the upstream DAO query onto IO. Downstream operators and the collector
     * stay in the collector's own context.
     */
    fun observeAllProductAdditionalChargeLinks(): Flow<List<ProductAdditionalChargeGroup>> =
        productAdditionalChargeGroupDao.observeAll().flowOn(Dispatchers.IO)

    /**
     * The explicit Unit return type discards any value the DAO call returns, so callers never
     * depend on it.
     */
    suspend fun linkProductAdditionalChargeGroup(link: ProductAdditionalChargeGroup): Unit = withContext(Dispatchers.IO) {
        productAdditionalChargeGroupDao.link(link)
    }

    /** Remove a single charge-group link. */
    suspend fun unlinkProductAdditionalChargeGroup(barcode: String, groupId: Long): Unit = withContext(Dispatchers.IO) {
        productAdditionalChargeGroupDao.unlinkByIds(barcode, groupId)
    }

    suspend fun unlinkAllAdditionalChargeGroups(barcode: String): Unit = withContext(Dispatchers.IO) {
        productAdditionalChargeGroupDao.unlinkAllForProduct(barcode)
    }

    suspend fun unlinkAllProductsForAdditionalChargeGroup(groupId: Long): Unit = withContext(Dispatchers.IO) {
        productAdditionalChargeGroupDao.unlinkAllForGroup(groupId)
    }

    /** Suspend query for the charge-group links of [barcode]. */
    suspend fun getAdditionalChargeLinksForProduct(barcode: String): List<ProductAdditionalChargeGroup> =
        withContext(Dispatchers.IO) { productAdditionalChargeGroupDao.getLinksForProduct(barcode) }

    suspend fun getBarcodesForAdditionalChargeGroup(groupId: Long): List<String> =
        withContext(Dispatchers.IO) { productAdditionalChargeGroupDao.getBarcodesForGroup(groupId) }

    suspend fun getAllAdditionalChargeLinkedBarcodes(): List<String> =
        withContext(Dispatchers.IO) { productAdditionalChargeGroupDao.getAllLinkedBarcodes() }

    /** Live map of charge-group id to the barcodes of the products linked to it. */
    fun getLinkedChargeGroupProducts(): Flow<Map<Long, Set<String>>> =
        observeAllProductAdditionalChargeLinks().map { links ->
            links.groupBy({ it.groupId }, { it.productBarcode }).mapValues { it.value.toSet() }
        }

    // ── Checkout ──────────────────────────────────────────────────────────────

    /** Records an F&B checkout through the database on the IO dispatcher and returns its result. */
    suspend fun recordFnbCheckout(
        salesMaster: SalesMaster,
        items: List<SalesItem>,
        orderId: Long,
        tableId: Long,
        payments: List<SalesPayment>,
    ): Long = withContext(Dispatchers.IO) {
        db.recordFnbCheckout(salesMaster, items, orderId, tableId, payments)
    }

    // ── Roles ─────────────────────────────────────────────────────────────────

    fun observeRoles(): Flow<List<Role>> =
        roleDao.observeAll().flowOn(Dispatchers.IO)

    suspend fun getAllRoles(): List<Role> = withContext(Dispatchers.IO) { roleDao.getAll() }

    suspend fun getRoleById(roleId: String): Role? = withContext(Dispatchers.IO) { roleDao.getById(roleId) }

    suspend fun saveRole(roleId: String?, name: String, permissions: Set<Permission>): Role =
        withContext(Dispatchers.IO) {
            val now = System.currentTimeMillis()
            // An existing row is read only to carry over its isSystem flag. An unknown or null
            // roleId saves as a new non-system role.
            val existing = if (roleId != null) roleDao.getById(roleId) else null
            val role = Role(
                roleId = roleId ?: UUID.randomUUID().toString(),
                name = name,
                permissions = permissions.toCsv(),
                isSystem = existing?.isSystem ?: false,
                updatedAt = now,
                syncedToCloud = 0,
            )
            // syncedToCloud = 0 puts the role back in getUnsyncedRoles until markRoleSynced runs.
            roleDao.upsert(role)
            role
        }

    suspend fun deleteRole(roleId: String): Boolean = withContext(Dispatchers.IO) {
        // A role still assigned to any employee is never deleted, and the DAO never deletes a
        // system role; false tells the caller nothing changed.
        if (roleDao.countEmployeesForRole(roleId) > 0) return@withContext false
        roleDao.deleteById(roleId)
        roleDao.getById(roleId) == null
    }

    // Cloud sync

    suspend fun getUnsyncedRoles(): List<Role> = withContext(Dispatchers.IO) { roleDao.getUnsynced() }

    suspend fun markRoleSynced(roleId: String) = withContext(Dispatchers.IO) {
        roleDao.markSynced(roleId)
    }

    /**
     * Bulk-upserts roles pulled from the cloud.
     *
     * Last-write-wins: a cloud record is only applied if its updatedAt is >= the local
     * version's updatedAt OR the local version is already synced (meaning no unsaved
     * local edit could be overwritten).
     */
    suspend fun upsertRolesFromCloud(roles: List<Role>) = withContext(Dispatchers.IO) {
        val localMap = roleDao.getAll().associateBy { it.roleId }
        val toApply = roles.filter { cloud ->
            val local = localMap[cloud.roleId]
            // Order matters: a synced local row is replaced even when the cloud copy is older. The
            // timestamp is compared only for unsynced rows, and a tie goes to the cloud.
            when {
                local == null                     -> true   // new record from cloud
                local.syncedToCloud == 1          -> true   // local already clean — safe to overwrite
                cloud.updatedAt >= local.updatedAt -> true  // cloud is newer
                else                              -> false  // local has unsaved edits — skip
            }
        }
        // An empty pull, or one where every record was skipped, makes no write.
        if (toApply.isNotEmpty()) roleDao.upsertAll(toApply)
    }

    /** Seeds default Manager + Cashier roles when no roles exist yet. */
    suspend fun seedDefaultRolesIfNeeded() = withContext(Dispatchers.IO) {
        // Any existing role, including one pulled from the cloud, stops seeding.
        if (roleDao.getAll().isNotEmpty()) return@withContext
        val now = System.currentTimeMillis()
        // Fixed IDs mean seeding on several devices upserts the same two rows instead of
        // duplicating them. The Manager role gets every Permission except MANAGE_EMPLOYEES. Both
        // are system roles, so deleteRole cannot remove them.
        roleDao.upsertAll(listOf(
            Role("sys-default-manager", "Manager",
                Permission.entries.filter { it != Permission.MANAGE_EMPLOYEES }.toSet().toCsv(),
                isSystem = true, updatedAt = now, syncedToCloud = 0),
            Role("sys-default-cashier", "Cashier",
                setOf(Permission.ACCESS_POS).toCsv(),
                isSystem = true, updatedAt = now, syncedToCloud = 0),
        ))
    }

    // ── Employees ─────────────────────────────────────────────────────────────

    fun observeEmployees(): Flow<List<Employee>> =
        employeeDao.observeAll().flowOn(Dispatchers.IO)

    suspend fun getAllActiveEmployees(): List<Employee> = withContext(Dispatchers.IO) { employeeDao.getAllActive() }

    suspend fun saveEmployee(employeeId: String?, name: String?, pin: String?, roleId: String?, isActive: Boolean): Employee =
        withContext(Dispatchers.IO) {
            // A name or role of only whitespace fails the same as null.
            val trimmedName = requireNotNull(name) { "Name is required." }.trim()
            require(trimmedName.isNotEmpty()) { "Name is required." }
            val trimmedRoleId = requireNotNull(roleId) { "Role is required." }.trim()
            require(trimmedRoleId.isNotEmpty()) { "Role is required." }

            val existing = employeeId?.let { employeeDao.getById(it) }
            val now = System.currentTimeMillis()
            // A new salt is made only for a new employee, so an existing hash remains verifiable.
            val salt = existing?.pinSalt ?: PinHasher.createSalt()
            // A blank PIN keeps the stored hash, which stays valid because the salt above is
            // reused; only a non-blank PIN is rehashed. A new employee without a PIN gets an empty
            // hash, which no PIN verifies, so a blank PIN never logs in.
            val hash = if (pin.isNullOrBlank()) existing?.pinHash ?: "" else PinHasher.hash(pin, salt)

            // An unknown caller-supplied ID is kept rather than replaced, and syncedToCloud = 0
            // queues the row for upload.
            val employee = Employee(
                employeeId = existing?.employeeId ?: (employeeId ?: UUID.randomUUID().toString()),
                name = trimmedName,
                pinHash = hash,
                pinSalt = salt,
                roleId = trimmedRoleId,
                isActive = isActive,
                syncedToCloud = 0,
                updatedAt = now,
                defaultCommissionPercent = existing?.defaultCommissionPercent ?: 0.0
            )
            employeeDao.upsert(employee)
            employee
        }

    suspend fun deleteEmployee(employeeId: String): Unit = withContext(Dispatchers.IO) { employeeDao.deleteById(employeeId) }

    suspend fun getUnsyncedEmployees(): List<Employee> = withContext(Dispatchers.IO) { employeeDao.getUnsynced() }

    suspend fun markEmployeeSynced(employeeId: String): Unit = withContext(Dispatchers.IO) { employeeDao.markSynced(employeeId) }

    suspend fun upsertEmployeesFromCloud(employees: List<Employee>): Unit =
        withContext(Dispatchers.IO) {
            val localById = employeeDao.getAll().associateBy { it.employeeId }
            // Keep a local row only when it has unsynced changes newer than the cloud copy.
            val toUpsert = employees.filter { cloud ->
                val local = localById[cloud.employeeId]
                // Equal timestamps favor the cloud copy, and a local row already synced is always
                // overwritten.
                local == null || local.syncedToCloud == 1 || cloud.updatedAt >= local.updatedAt
            }
            // An empty list skips the write.
            if (toUpsert.isNotEmpty()) employeeDao.upsertAll(toUpsert)
        }

    suspend fun verifyPin(pin: String): Employee? =
        withContext(Dispatchers.IO) {
            // Each row has its own salt, so every active employee is checked in turn; if two share
            // a PIN, the first returned wins. A blank PIN matches no one.
            if (pin.isBlank()) return@withContext null
            employeeDao.getAllActive().firstOrNull { PinHasher.verify(pin, it.pinSalt, it.pinHash) }
        }

    // ── Packages (reads and live lists) ──────────────────────────────────────────

    /**
     * Emits again whenever any of the three tables changes. Inactive packages are included (the
     * admin list shows them); the checkout's lists keep the active ones.
     */
    fun observePackagesWithOptions(): Flow<List<PackageWithOptions>> =
        combine(
            packageDao.observeAllIncludingInactive(),
            packageOptionDao.observeAll(),
            packageOptionItemDao.observeAll()
        ) { packages, options, items ->
            ObservePackagesWithOptionsLambda()(packages, options, items)
        }.flowOn(Dispatchers.IO)

    /** Live packages list; re-emits whenever the packages table changes. */
    val packages: Flow<List<PackageBundle>> = packageDao.observeAll().flowOn(Dispatchers.IO)

    suspend fun getPackageWithOptions(packageId: String): PackageWithOptions? = withContext(Dispatchers.IO) {
        // Null means the package does not exist.
        val pkg = packageDao.getById(packageId) ?: return@withContext null
        // Runs one item query per option.
        val options = packageOptionDao.getByPackage(packageId).map { option ->
            PackageOptionWithItems(
                option,
                packageOptionItemDao.getByOption(option.optionId)
            )
        }
        PackageWithOptions(pkg, options)
    }

    // savePackage is the extension in WiPosRepositorySavePackage.kt.

    // ── Packages ───────────────────────────────────────────────────────────────

    suspend fun deletePackage(packageId: String): Unit = withContext(Dispatchers.IO) {
        packageDao.deleteById(packageId)
    }

    // ── Package Options ────────────────────────────────────────────────────────

    // savePackageOption (returns the saved PackageOption) is the extension in
    // WiPosRepositorySavePackageOption.kt.

    suspend fun deletePackageOption(optionId: String): Unit = withContext(Dispatchers.IO) {
        packageOptionDao.deleteById(optionId)
    }

    // ── Packages (sync helpers) ────────────────────────────────────────────────

    /** Packages with local changes that are not yet synced. */
    suspend fun getUnsyncedPackages(): List<PackageBundle> = withContext(Dispatchers.IO) {
        packageDao.getUnsynced()
    }

    suspend fun markPackageSynced(packageId: String): Unit = withContext(Dispatchers.IO) {
        packageDao.markSynced(packageId)
    }

    /**
     * Merges packages from the cloud into Room, skipping those with unsynced local edits.
     * Keyed on packageId.
     */
    suspend fun upsertPackagesFromCloud(packages: List<PackageBundle>): Unit = withContext(Dispatchers.IO) {
        // Ids with local edits not yet synced. Cloud rows with these ids are dropped so a pull
        // never overwrites pending local changes. For example, pending {A} and incoming A, B means
        // only B is upserted.
        val dirty = packageDao.getUnsynced().map { it.packageId }.toSet()
        val clean = packages.filter { it.packageId !in dirty }
        // If the input is empty or every id is pending, no DAO write is made.
        if (clean.isNotEmpty()) packageDao.upsertAll(clean)
    }

    // ── Categories ─────────────────────────────────────────────────────────────

    fun observeAllCategories(): Flow<List<Category>> =
        categoryDao.observeAll().flowOn(Dispatchers.IO)

    suspend fun getCategoryProductCount(name: String): Int = withContext(Dispatchers.IO) {
        categoryDao.getProductCountForCategory(name)
    }

    // ensureCategoryExists is the extension in WiPosRepositoryEnsureCategoryExists.kt.

    /** Saves a category by id and returns the saved [Category]. */
    suspend fun saveCategory(
        categoryId: String?,
        name: String,
        imageUrl: String?,
        isActive: Boolean,
    ): Category = withContext(Dispatchers.IO) {
        saveCategoryRow(categoryId, name, imageUrl, isActive)
    }

    /** Renames a category from [oldName] to [newName] inside a single database transaction. */
    suspend fun renameCategoryEverywhere(
        categoryId: String,
        oldName: String,
        newName: String,
    ): Category = withContext(Dispatchers.IO) {
        // All writes of the rename commit together, or roll back together if one fails.
        db.withTransaction {
            renameCategoryRow(oldName, newName, categoryId)
        }
    }

    /** Only removes the row when no products use [name]; returns false if blocked. */
    suspend fun deleteCategory(categoryId: String, name: String): Boolean = withContext(Dispatchers.IO) {
        // Products are counted by category name, not id. Any match returns false and leaves the
        // row in place.
        if (categoryDao.getProductCountForCategory(name) > 0) return@withContext false
        categoryDao.deleteById(categoryId)
        true
    }

    // ─────────────────────────────────────────────────────────────────────────
    // CATEGORIES
    // ─────────────────────────────────────────────────────────────────────────

    /** Reorder categories in a single transaction. */
    suspend fun reorderCategories(orderedIds: List<String>) = withContext(Dispatchers.IO) {
        db.withTransaction { reorderCategoryRows(orderedIds) }
    }

    /** Categories with local changes not yet pushed to the cloud. */
    suspend fun getUnsyncedCategories(): List<Category> =
        withContext(Dispatchers.IO) { categoryDao.getUnsynced() }

    suspend fun markCategorySynced(categoryId: String) =
        withContext(Dispatchers.IO) { categoryDao.markSynced(categoryId) }

    /**
     * Upsert cloud categories into local Room, preserving any pending local edits.
     * Rows that are still unsynced locally are skipped.
     */
    suspend fun upsertCategoriesFromCloud(categories: List<Category>) =
        withContext(Dispatchers.IO) {
            val dirtyIds = categoryDao.getUnsynced()              // pending-push rows
                .map { it.categoryId }
                .toSet()
            val toApply  = categories.filterNot { it.categoryId in dirtyIds }
            if (toApply.isNotEmpty()) categoryDao.upsertAll(toApply)
        }

    // ─────────────────────────────────────────────────────────────────────────
    // PACKAGE OPTIONS
    // ─────────────────────────────────────────────────────────────────────────

    /** Options with local changes not yet pushed to the cloud. */
    suspend fun getUnsyncedPackageOptions(): List<PackageOption> =
        withContext(Dispatchers.IO) { packageOptionDao.getUnsynced() }

    suspend fun markPackageOptionSynced(optionId: String) =
        withContext(Dispatchers.IO) { packageOptionDao.markSynced(optionId) }

    /**
     * Upsert package options from cloud. Skips rows with pending local edits.
     */
    suspend fun upsertPackageOptionsFromCloud(options: List<PackageOption>) =
        withContext(Dispatchers.IO) {
            val dirtyIds = packageOptionDao.getUnsynced()
                .map { it.optionId }
                .toSet()
            val toApply  = options.filterNot { it.optionId in dirtyIds }
            if (toApply.isNotEmpty()) packageOptionDao.upsertAll(toApply)
        }

    /**
     * Upsert package option items from cloud: each listed option's items are replaced (the items
     * table has no sync flag, so there are no pending local edits to skip).
     */
    suspend fun upsertPackageOptionItemsFromCloud(items: List<PackageOptionItem>) =
        withContext(Dispatchers.IO) { upsertPackageOptionItemsFromCloudImpl(items) }
}
