package com.syterix.wipos.repository

import com.syterix.wipos.db.dao.FnbTableDao
import com.syterix.wipos.db.dao.RestockDao
import com.syterix.wipos.db.entities.FnbTable
import com.syterix.wipos.db.relations.FnbTableWithOrders
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

class WiPosRepository(
    private val fnbTableDao: FnbTableDao,     // Food & Beverage
    private val restockDao: RestockDao
) {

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

}
