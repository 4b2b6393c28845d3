package com.syterix.wipos.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.syterix.wipos.db.entities.CashMovement
import kotlinx.coroutines.flow.Flow

@Dao
interface CashMovementDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(movement: CashMovement): Long

    @Query("SELECT * FROM cash_movements WHERE session_id = :sessionId ORDER BY created_at")
    fun observeForSession(sessionId: Long): Flow<List<CashMovement>>

    /**
     * COALESCE turns SUM over zero rows into 0.0, so a session with no movements still yields one
     * row of zeros. PAYOUT takes cash out of the drawer, so it counts with OUT.
     */
    @Query("""
        SELECT COALESCE(SUM(CASE WHEN type = 'IN' THEN amount ELSE 0 END), 0.0) AS cashIn,
               COALESCE(SUM(CASE WHEN type IN ('OUT', 'PAYOUT') THEN amount ELSE 0 END), 0.0) AS cashOut
        FROM cash_movements WHERE session_id = :sessionId
    """)
    suspend fun getTotalsForSession(sessionId: Long): CashMovementTotals
}
