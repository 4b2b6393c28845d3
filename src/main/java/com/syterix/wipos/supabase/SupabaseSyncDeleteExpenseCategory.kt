/*
 * Deletes one expense category, filtered by category_id and creds().second as business_id; returns
 * false when creds() is null or the delete throws.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.util.AppLogger
import java.net.URLEncoder

internal suspend fun deleteExpenseCategoryRecord(categoryId: String): Boolean = SupabaseSync.creds()?.let { creds ->
    try {
        // The URL-encoded ID goes into a PostgREST-style eq. filter.
        SupabaseSync.deleteWhere("expense_categories", "business_id=eq.${creds.second}&category_id=eq.${URLEncoder.encode(categoryId, "UTF-8")}", creds.first)
        true
    } catch (e: Exception) { AppLogger.w("SupabaseSync", "deleteExpenseCategory failed: ${e.message}"); false }
} ?: false
