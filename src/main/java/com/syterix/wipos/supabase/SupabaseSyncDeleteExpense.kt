/*
 * Deletes one expense row scoped to creds().second as business_id; returns false when creds() is
 * null or the delete throws.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.util.AppLogger
import java.net.URLEncoder

internal suspend fun deleteExpenseRecord(expenseId: String): Boolean = SupabaseSync.creds()?.let { creds ->
    try {
        // Both filters must match, so rows of other businesses are never removed.
        SupabaseSync.deleteWhere("expenses", "business_id=eq.${creds.second}&expense_id=eq.${URLEncoder.encode(expenseId, "UTF-8")}", creds.first)
        true
    } catch (e: Exception) { AppLogger.w("SupabaseSync", "deleteExpense failed: ${e.message}"); false }
} ?: false
