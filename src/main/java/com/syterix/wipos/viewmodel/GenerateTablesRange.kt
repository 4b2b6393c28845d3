package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.FnbTable
import com.syterix.wipos.supabase.pushFnbTables

/**
 * Generate a range of tables with numeric suffix: prefix{from}..{to} → push to Supabase.
 */
internal suspend fun FnbViewModel.generateTablesRange(
    from: Int, to: Int, prefix: String, section: String
) {
    // If from > to the range is empty and nothing is pushed; from=1, to=3, prefix "T" gives T1,
    // T2, T3.
    val newTables = (from..to).map { num ->
        val table = FnbTable(section = section, label = "$prefix$num")
        val id = repository.insertFnbTable(table)
        // The pushed rows carry the ids assigned by the local insert.
        table.copy(tableId = id)
    }
    if (newTables.isNotEmpty()) {
        // Batch push all generated tables to Supabase
        pushFnbTables(newTables)
    }
}
