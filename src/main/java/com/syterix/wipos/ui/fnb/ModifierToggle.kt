/*
 * Applies one tap on a modifier option to the dialog's selection map, keeping at most maxSelect
 * ids per group. A group with maxSelect of 1 acts like radio buttons. A larger group adds ids
 * until it is full, then ignores further taps on unselected options, and removes an id on a second
 * tap.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.syterix.wipos.db.entities.Modifier
import com.syterix.wipos.db.entities.ModifierGroup

internal class ModifierToggle(
    private val selected: SnapshotStateMap<Long, Set<Long>>,
    private val group: ModifierGroup,
    private val isSelected: Boolean,
    private val modifier: Modifier
) : () -> Unit {
    override fun invoke() {
        // Stored sets are always mutable copies, so the cast is safe
        val cur = selected.getOrPut(group.groupId) { mutableSetOf() } as MutableSet<Long>
        if (group.maxSelect == 1) {
            if (isSelected) {
                cur.remove(modifier.modifierId)
            } else {
                cur.clear()
                cur.add(modifier.modifierId)
            }
        } else {
            if (isSelected) cur.remove(modifier.modifierId)
            else if (cur.size < group.maxSelect) cur.add(modifier.modifierId)
        }
        // A fresh set is stored so the snapshot map records a change and recomposes, since editing
        // the stored set in place alone would not.
        selected[group.groupId] = cur.toMutableSet()
    }
}
