package com.syterix.wipos.viewmodel

import androidx.lifecycle.viewModelScope
import com.syterix.wipos.db.entities.FnbTable
import com.syterix.wipos.supabase.SupabaseSync
import kotlinx.coroutines.launch

// ── Table ops ─────────────────────────────────────────────────────────────────

fun FnbViewModel.addTable(section: String, label: String) {
    viewModelScope.launch {
        val t = FnbTable(section = section, label = label)
        val id = repository.insertFnbTable(t)
        // The copy carries the id from the insert, so the pushed table uses the stored id.
        SupabaseSync.pushFnbTables(listOf(t.copy(id = id)))
    }
}
