package com.syterix.wipos.repository

import com.syterix.wipos.db.WiPosDatabase
import com.syterix.wipos.db.dao.CustomerTagDao
import com.syterix.wipos.db.dao.DiscountRuleDao
import com.syterix.wipos.db.dao.PackageSalesStat
import com.syterix.wipos.db.dao.ProductDao
import com.syterix.wipos.db.dao.ProductRevenueStat
import com.syterix.wipos.db.dao.SalesItemCommissionDao
import com.syterix.wipos.db.dao.SalesItemDao
import com.syterix.wipos.db.dao.TopSellingProduct
import com.syterix.wipos.db.entities.CustomerTag
import com.syterix.wipos.db.entities.CustomerTagMap
import com.syterix.wipos.db.entities.DiscountRule
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.db.entities.SalesItem
import com.syterix.wipos.db.entities.SalesItemCommission
import com.syterix.wipos.db.entities.SalesMaster
import com.syterix.wipos.db.entities.SalesPayment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

/**
 * Wraps the database DAOs; suspend calls run on [Dispatchers.IO] and flows
 * are collected upstream on [Dispatchers.IO].
 */
class WiPosRepository(
    private val db: WiPosDatabase,
    private val productDao: ProductDao,
    private val salesItemDao: SalesItemDao,
    private val discountRuleDao: DiscountRuleDao,
    private val salesItemCommissionDao: SalesItemCommissionDao,
    private val customerTagDao: CustomerTagDao
) {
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

    /** Batched line counts per invoice id. */
    suspend fun getItemCountsByInvoice(invoiceIds: List<Long>): Map<Long, Int> =
        withContext(Dispatchers.IO) {
            // An empty id list returns an empty map without running the query. Ids that get no row
            // back are left out of the map rather than mapped to 0, and if two rows share an
            // invoiceId the later one wins.
            if (invoiceIds.isEmpty()) emptyMap()
            else salesItemDao.getItemCountsByInvoice(invoiceIds).associate { it.invoiceId to it.count }
        }

    /** Batched line-discount sums per invoice id. */
    suspend fun getLineDiscountsByInvoice(invoiceIds: List<Long>): Map<Long, Double> =
        withContext(Dispatchers.IO) {
            // A null sum is stored as 0.0, so every row the query returns gets a number. Ids with
            // no row are still absent.
            if (invoiceIds.isEmpty()) emptyMap()
            else salesItemDao.getLineDiscountsByInvoice(invoiceIds)
                .associate { it.invoiceId to (it.total ?: 0.0) }
        }

    /**
     * The master, lines, payments and commissions all go to one database call. Payments and
     * commissions default to empty for sales recorded without them.
     */
    suspend fun recordSale(
        salesMaster: SalesMaster,
        items: List<SalesItem>,
        payments: List<SalesPayment> = emptyList(),
        commissions: List<SalesItemCommission> = emptyList()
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
        withContext(Dispatchers.IO) {
            // The flag chooses the direction: true inserts the phone–tag link, false deletes it by
            // phone and tagId.
            if (on) customerTagDao.insertLink(CustomerTagMap(phone = phone, tagId = tagId))
            else customerTagDao.deleteLink(phone, tagId)
        }
    }

    /** Create-or-rename a customer tag (preserves id on edit). */
    suspend fun saveCustomerTag(tagId: String?, name: String, color: String): CustomerTag =
        withContext(Dispatchers.IO) {
            // With no id, the entity's default id is used and a new tag is built. With an id, it
            // is kept so the edit writes to the same key.
            val tag = if (tagId == null) CustomerTag(name = name, color = color)
            else CustomerTag(id = tagId, name = name, color = color)
            customerTagDao.insertTag(tag)
            // The tag built here is returned, so callers get the id that was used, including a
            // generated one.
            tag
        }

    /** Delete a tag by id. */
    suspend fun deleteCustomerTag(tagId: String) {
        withContext(Dispatchers.IO) { customerTagDao.deleteTagById(tagId) }
    }

}
