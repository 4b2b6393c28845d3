/*
 * Flips one group's membership in the expanded-id set, based on the isExpanded flag fixed when the
 * callback was built.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.entities.AdditionalChargeGroup

internal class ToggleGroupExpanded(
    private val expandedGroupIds: MutableState<Set<Long>>,
    private val isExpanded: Boolean,
    private val group: AdditionalChargeGroup
) : () -> Unit {
    override fun invoke() {
        // A new set replaces the old one. With {3, 5} and group 5, isExpanded true gives {3},
        // while false leaves {3, 5}, because adding an element already present adds no duplicate.
        expandedGroupIds.value = if (isExpanded) {
            expandedGroupIds.value - group.groupId
        } else {
            expandedGroupIds.value + group.groupId
        }
    }
}
