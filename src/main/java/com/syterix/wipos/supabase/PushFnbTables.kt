/*
 * Upserts the given Fnb tables to the remote fnb_tables table keyed on business and table id,
 * logging any exception and returning false instead of throwing.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.FnbTable
import com.syterix.wipos.util.AppLogger

suspend fun pushFnbTables(tables: List<FnbTable>): Boolean {
    val (token, biz) = SupabaseSync.creds() ?: return false
    return try {
        // An empty list skips the request and still returns true.
        if (tables.isNotEmpty()) {
            SupabaseSync.upsert(
                "fnb_tables?on_conflict=business_id,id",
                token,
                SupabaseSync.buildFnbTablesJson(biz, tables)
            )
        }
        true
    } catch (e: Exception) { AppLogger.w("SupabaseSync", "pushFnbTables failed: ${e.message}"); false }
}
