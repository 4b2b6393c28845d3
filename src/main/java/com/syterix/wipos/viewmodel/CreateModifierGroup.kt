/*
 * Creates a modifier group with its required flag and selection limit, storing it locally before
 * pushing it upstream.
 */
package com.syterix.wipos.viewmodel

import androidx.lifecycle.viewModelScope
import com.syterix.wipos.db.entities.ModifierGroup
import com.syterix.wipos.supabase.pushModifierGroups
import kotlinx.coroutines.launch

// ── Modifier ops ─────────────────────────────────────────────────────────────

internal fun FnbViewModel.createModifierGroup(
    name: String,
    required: Boolean,
    maxSelect: Int
) {
    viewModelScope.launch {
        val ent = ModifierGroup(name = name, required = required, maxSelect = maxSelect)
        val id = repository.insertModifierGroup(ent)
        // The insert runs first because its returned id fills the pushed copy.
        pushModifierGroups(listOf(ent.copy(groupId = id)))
    }
}
