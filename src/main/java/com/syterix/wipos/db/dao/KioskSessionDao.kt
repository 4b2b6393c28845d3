package com.syterix.wipos.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.syterix.wipos.db.entities.KioskSession
import kotlinx.coroutines.flow.Flow

@Dao
interface KioskSessionDao {

    @Insert
    suspend fun insert(session: KioskSession): Long

    /**
     * Sets only the closing figures; opened_at and is_synced are left unchanged.
     */
    @Query("UPDATE kiosk_sessions SET closed_at = :closedAt, closed_cash = :cashTotal, closed_kiosk_qr = :qrTotal, closed_mesra_card = :cardTotal, closed_mykasih = :mykasihTotal, tx_count = :txCount, total_discount = :totalDiscount WHERE session_id = :sessionId")
    suspend fun close(sessionId: Long, closedAt: Long, cashTotal: Double, qrTotal: Double, cardTotal: Double, mykasihTotal: Double, txCount: Int, totalDiscount: Double)

    /**
     * Half-open range [from, to): with consecutive midnights as bounds, each session falls in
     * exactly one day.
     */
    @Query("SELECT * FROM kiosk_sessions WHERE opened_at >= :from AND opened_at < :to ORDER BY opened_at DESC")
    fun observeForRange(from: Long, to: Long): Flow<List<KioskSession>>

    /**
     * Also removes sessions not yet synced.
     */
    @Query("DELETE FROM kiosk_sessions")
    suspend fun deleteAll()

    // Sync
    @Query("SELECT * FROM kiosk_sessions WHERE is_synced = 0")
    suspend fun getUnsynced(): List<KioskSession>

    @Query("UPDATE kiosk_sessions SET is_synced = 1 WHERE session_id = :sessionId")
    suspend fun markSynced(sessionId: Long)
}
