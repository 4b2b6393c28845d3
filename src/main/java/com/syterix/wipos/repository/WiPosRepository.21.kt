package com.syterix.wipos.repository

import com.syterix.wipos.db.dao.AdditionalChargeDao
import com.syterix.wipos.db.dao.ProductAdditionalChargeGroupDao
import com.syterix.wipos.db.entities.ProductAdditionalChargeGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

/**
 * Every DAO call is wrapped in Dispatchers.IO, so callers may invoke these methods from the main
 * thread without blocking it.
 */
class WiPosRepository(
    private val additionalChargeDao: AdditionalChargeDao,
    private val productAdditionalChargeGroupDao: ProductAdditionalChargeGroupDao
) {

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

}
