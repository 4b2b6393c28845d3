package com.syterix.wipos.repository

import com.syterix.wipos.db.dao.AdditionalChargeGroupDao
import com.syterix.wipos.db.dao.ProductModifierGroupDao
import com.syterix.wipos.db.entities.AdditionalChargeGroup
import com.syterix.wipos.db.entities.ProductModifierGroup
import com.syterix.wipos.db.relations.AdditionalChargeGroupWithCharges
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn

// Database work for modifier group links and additional charge groups runs on the IO dispatcher.
class WiPosRepository(
    private val productModifierGroupDao: ProductModifierGroupDao,
    private val additionalChargeGroupDao: AdditionalChargeGroupDao,

    ) {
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

}
