package com.syterix.wipos.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.syterix.wipos.db.entities.FnbTable
import com.syterix.wipos.db.entities.Modifier
import com.syterix.wipos.db.entities.ModifierGroup
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.SupabaseSync
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Every action launches in viewModelScope, so work still pending is cancelled when the ViewModel
 * is cleared.
 */
class FnbViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = WiPosRepository.get(application)

    private val _uiState = MutableStateFlow(FnbUiState())
    
    // ── Actions ─────────────────────────────────────────────────────────

    fun clearCheckoutSuccess() {
        // update retries the copy atomically, so concurrent changes to other fields are kept.
        _uiState.update { it.copy(lastCheckoutSuccess = null) }
    }

    fun clearToast() {
        _uiState.update { it.copy(toast = null) }
    }

    // ── Table Management ─────────────────────────────────────────────────
    fun addTable(label: String, section: String = "") {
        viewModelScope.launch {
            repository.insertFnbTable(FnbTable(label = label, section = section))
        }
    }

    fun generateTables(prefix: String, section: String, from: Int, to: Int) {
        viewModelScope.launch {
            // Inclusive range: prefix "T", from 1, to 3 gives T1, T2, T3; from greater than to
            // inserts nothing. Each table is its own insert, so a failure part-way keeps the
            // earlier ones.
            for (number in from..to) {
                repository.insertFnbTable(FnbTable(label = "$prefix$number", section = section))
            }
        }
    }

    fun updateTable(table: FnbTable) {
        viewModelScope.launch {
            // The local write runs first; if it throws, the coroutine ends and the push is
            // skipped.
            repository.updateFnbTable(table)
            SupabaseSync.pushFnbTables(listOf(table))
        }
    }

    fun deleteTable(table: FnbTable) {
        viewModelScope.launch {
            repository.deleteFnbTable(table)
            // cloudId is read from the passed object, so it is still available after the local row
            // is gone.
            SupabaseSync.deleteFnbTable(table.cloudId)
        }
    }

    fun deleteAllTables() {
        viewModelScope.launch { repository.deleteAllFnbTables() }
    }

    // ── Modifier Group & Modifier Management ─────────────────────────────
    fun addModifierGroup(name: String, required: Boolean = false, maxSelect: Int = 1) {
        viewModelScope.launch {
            repository.insertModifierGroup(
                ModifierGroup(name = name, required = required, maxSelect = maxSelect)
            )
        }
    }

    fun updateModifierGroup(group: ModifierGroup) {
        viewModelScope.launch {
            repository.updateModifierGroup(group)
            SupabaseSync.pushModifierGroups(listOf(group))
        }
    }

    fun deleteModifierGroup(group: ModifierGroup) {
        viewModelScope.launch {
            repository.deleteModifierGroup(group)
            SupabaseSync.deleteModifierGroup(group.cloudId)
        }
    }

    fun addModifier(groupId: Long, name: String, priceAdd: Double = 0.0) {
        viewModelScope.launch {
            repository.insertModifier(Modifier(groupId = groupId, name = name, priceAdd = priceAdd))
        }
    }

    fun updateModifier(modifier: Modifier) {
        viewModelScope.launch {
            repository.updateModifier(modifier)
            pushModifiersResolved(listOf(modifier))
        }
    }

    fun deleteModifier(modifier: Modifier) {
        viewModelScope.launch {
            repository.deleteModifier(modifier)
            SupabaseSync.deleteModifier(modifier.cloudId)
        }
    }
}
