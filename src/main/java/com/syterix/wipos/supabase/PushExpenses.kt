/*
 * Upserts expenses to the remote expenses table in a single request, keyed on business and expense
 * id, joining each row's JSON from PushExpenseRowJson into one array.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.Expense
import com.syterix.wipos.util.AppLogger

suspend fun pushExpenses(rows: List<Expense>): Boolean {
    // Missing credentials return false before any request; an exception from the upsert is logged
    // and also yields false.
    val (token, biz) = SupabaseSync.creds() ?: return false
    return try {
        if (rows.isNotEmpty()) {
            SupabaseSync.upsert(
                "expenses?on_conflict=business_id,expense_id",
                token,
                "[" + rows.joinToString(",", transform = PushExpenseRowJson(biz)) + "]"
            )
        }
        true
    } catch (e: Exception) { AppLogger.w("SupabaseSync", "pushExpenses failed: ${e.message}"); false }
}
