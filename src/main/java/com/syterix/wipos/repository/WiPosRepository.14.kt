package com.syterix.wipos.repository

import com.syterix.wipos.db.WiPosDatabase
import com.syterix.wipos.db.dao.CustomerDao
import com.syterix.wipos.db.dao.RestockDao
import com.syterix.wipos.db.dao.SalesMasterDao
import com.syterix.wipos.db.entities.Customer
import com.syterix.wipos.db.entities.RestockItem
import com.syterix.wipos.db.entities.RestockMaster
import com.syterix.wipos.db.entities.SalesMaster
import com.syterix.wipos.db.relations.RestockWithItems
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

/**
 * Every suspend method here runs its DAO work on Dispatchers.IO, so callers may invoke them from
 * the main thread.
 */
class WiPosRepository(
    private val db: WiPosDatabase,
    private val salesMasterDao: SalesMasterDao,
    private val restockDao: RestockDao,
    private val customerDao: CustomerDao
) {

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
     * Store customer records from the cloud locally, keeping the local
     * name/remark where the cloud value is blank.
     */
    suspend fun upsertCustomersFromCloud(cloud: List<Customer>): List<Customer> = withContext(Dispatchers.IO) {
        // Holds the merged records exactly as written, one per input in input order; an empty
        // input writes nothing.
        val appliedList = mutableListOf<Customer>()
        for (firestoreCusVal in cloud) {
            val localExisting = customerDao.getByPhone(firestoreCusVal.phone)
            val updatedCustomer: Customer
            if (localExisting == null) {
                // Cloud records are stored as synced, so getUnsyncedCustomers does not send them
                // straight back.
                updatedCustomer = firestoreCusVal.copy(isSynced = true)
            } else {
                // A blank cloud name keeps the local one, so a cloud record with name "" never
                // erases a name entered on this device.
                val resolvedName = if (firestoreCusVal.name.isNullOrBlank()) localExisting.name else firestoreCusVal.name
                val resolvedRemark = if (firestoreCusVal.remark.isNullOrBlank()) localExisting.remark else firestoreCusVal.remark
                // Every other field, including createdAt and updatedAt, is taken from the cloud
                // copy as it stands.
                updatedCustomer = firestoreCusVal.copy(
                    name     = resolvedName,
                    remark   = resolvedRemark,
                    isSynced = true
                )
            }
            customerDao.upsert(updatedCustomer)
            appliedList.add(updatedCustomer)
        }
        appliedList
    }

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
}
