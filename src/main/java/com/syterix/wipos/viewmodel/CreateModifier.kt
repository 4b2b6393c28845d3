/*
 * Stores a new modifier for a group locally, then pushes it through pushModifiersResolved.
 */
package com.syterix.wipos.viewmodel

import androidx.lifecycle.viewModelScope
import com.syterix.wipos.db.entities.Modifier
import kotlinx.coroutines.launch

/** Create a modifier inside a modifier group. */
internal fun FnbViewModel.createModifier(
    groupId: Long,
    name: String,
    priceAdd: Double
) {
    viewModelScope.launch {
        val ent = Modifier(groupId = groupId, name = name, priceAdd = priceAdd)
        val id = repository.insertModifier(ent)
        // The pushed copy carries the id returned by the insert.
        pushModifiersResolved(listOf(ent.copy(modifierId = id)))
    }
}
