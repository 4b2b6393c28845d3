package com.syterix.wipos.repository

import com.syterix.wipos.db.dao.ModifierDao
import com.syterix.wipos.db.dao.ModifierGroupDao
import com.syterix.wipos.db.dao.ProductModifierGroupDao
import com.syterix.wipos.db.entities.Modifier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

/**
 * Each suspend call runs its DAO work on Dispatchers.IO, so callers need not switch dispatchers
 * first.
 */
class WiPosRepository(
    private val modifierGroupDao: ModifierGroupDao,
    private val modifierDao: ModifierDao,
    private val productModifierGroupDao: ProductModifierGroupDao
) {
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
}
