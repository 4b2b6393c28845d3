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
     * Sets the closing figures and status 'CLOSED'; opened_at is left unchanged. synced_to_cloud goes
     * back to 0, so a session pushed while still open is pushed again with its closing figures.
     */
    @Query("UPDATE kiosk_sessions SET closed_at = :closedAt, cash_total = :cashTotal, qr_total = :qrTotal, card_total = :cardTotal, mykasih_total = :mykasihTotal, tx_count = :txCount, total_discount = :totalDiscount, status = 'CLOSED', synced_to_cloud = 0 WHERE session_id = :sessionId")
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
    @Query("SELECT * FROM kiosk_sessions WHERE synced_to_cloud = 0")
    suspend fun getUnsynced(): List<KioskSession>

    @Query("UPDATE kiosk_sessions SET synced_to_cloud = 1 WHERE session_id = :sessionId")
    suspend fun markSynced(sessionId: Long)
}
