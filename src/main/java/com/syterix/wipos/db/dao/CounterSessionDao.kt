package com.syterix.wipos.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.syterix.wipos.db.entities.CounterSession
import kotlinx.coroutines.flow.Flow

@Dao
interface CounterSessionDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(session: CounterSession): Long

    @Query("SELECT * FROM counter_sessions WHERE session_id = :sessionId")
    suspend fun getById(sessionId: Long): CounterSession?

    @Query("SELECT * FROM counter_sessions WHERE closed_at BETWEEN :from AND :to ORDER BY closed_at")
    fun observeForRange(from: Long, to: Long): Flow<List<CounterSession>>

    /**
     * Closing writes every total in one statement and sets status to 'CLOSED'. It also resets
     * synced_to_cloud to 0, so a session already synced while open is picked up by
     * getUnsynced again.
     */
    @Query("""
        UPDATE counter_sessions SET
            closed_at     = :closedAt,
            closing_cash  = :closingCash,
            cash_total    = :cashTotal,
            qr_total      = :qrTotal,
            card_total    = :cardTotal,
            mykasih_total = :mykasihTotal,
            tx_count      = :txCount,
            total_discount = :totalDiscount,
            cash_in_total  = :cashInTotal,
            cash_out_total = :cashOutTotal,
            variance       = :variance,
            status         = 'CLOSED',
            synced_to_cloud = 0
        WHERE session_id = :sessionId
    """)
    /**
     * The totalDiscount argument binds to total_discount. If no row has sessionId, nothing
     * changes. A second call overwrites the earlier closing figures.
     */
    suspend fun close(
        sessionId: Long,
        closedAt: Long,
        closingCash: Double,
        cashTotal: Double,
        qrTotal: Double,
        cardTotal: Double,
        mykasihTotal: Double,
        txCount: Int,
        totalDiscount: Double,
        cashInTotal: Double,
        cashOutTotal: Double,
        variance: Double,
    )

    // ── Cloud sync ──
    @Query("SELECT * FROM counter_sessions WHERE synced_to_cloud = 0")
    suspend fun getUnsynced(): List<CounterSession>

    @Query("UPDATE counter_sessions SET synced_to_cloud = 1 WHERE session_id = :sessionId")
    suspend fun markSynced(sessionId: Long)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(session: CounterSession)

    @Query("DELETE FROM counter_sessions")
    suspend fun deleteAll()
}
