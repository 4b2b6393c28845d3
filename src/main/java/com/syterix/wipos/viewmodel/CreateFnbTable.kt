/*
 * Inserts a new table locally in a view-model coroutine, then pushes it upstream.
 */
package com.syterix.wipos.viewmodel

import androidx.lifecycle.viewModelScope
import com.syterix.wipos.db.entities.FnbTable
import com.syterix.wipos.supabase.pushFnbTables
import kotlinx.coroutines.launch

// ── Table ops ─────────────────────────────────────────────────────────────────

internal fun FnbViewModel.createFnbTable(label: String, section: String) {
    viewModelScope.launch {
        val t = FnbTable(section = section, label = label)
        val id = repository.insertFnbTable(t)
        // Push the copy holding the inserted id; the constructed table lacks it.
        pushFnbTables(listOf(t.copy(tableId = id)))
    }
}
