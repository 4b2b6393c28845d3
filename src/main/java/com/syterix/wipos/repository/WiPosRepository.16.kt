package com.syterix.wipos.repository

import com.syterix.wipos.db.dao.FnbOrderDao
import com.syterix.wipos.db.dao.FnbOrderItemDao
import com.syterix.wipos.db.entities.FnbOrder
import com.syterix.wipos.db.entities.FnbOrderItem
import com.syterix.wipos.db.relations.FnbOrderWithItems
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn

// F&B order operations: reading, inserting and updating orders and their items,
// with database work run on the IO dispatcher.
class WiPosRepository(
    private val fnbOrderDao: FnbOrderDao,
    private val fnbOrderItemDao: FnbOrderItemDao
) {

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

}
