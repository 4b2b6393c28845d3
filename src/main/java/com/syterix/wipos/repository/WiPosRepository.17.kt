package com.syterix.wipos.repository

import com.syterix.wipos.db.dao.FnbOrderItemDao
import com.syterix.wipos.db.dao.ModifierGroupDao
import com.syterix.wipos.db.entities.FnbOrderItem
import com.syterix.wipos.db.entities.ModifierGroup
import com.syterix.wipos.db.relations.ModifierGroupWithModifiers
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

// Repository functions for F&B order items and modifier groups; database calls
// run on the IO dispatcher.
class WiPosRepository @Inject constructor(
    // F&B
    private val fnbOrderItemDao: FnbOrderItemDao,
    private val modifierGroupDao: ModifierGroupDao
) {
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
}
