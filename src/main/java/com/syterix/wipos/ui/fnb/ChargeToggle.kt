/*
 * Handles a tap on an extra-charge option and keeps at most one charge per group: selecting one
 * replaces the group's earlier charge, and tapping the selected one clears that group.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.syterix.wipos.db.entities.AdditionalCharge
import com.syterix.wipos.db.entities.AdditionalChargeGroup

internal class ChargeToggle(
    private val isSelected: Boolean,
    private val selectedCharges: SnapshotStateMap<Long, Long>,
    private val group: AdditionalChargeGroup,
    private val charge: AdditionalCharge
) : () -> Unit {
    override fun invoke() {
        if (isSelected) selectedCharges.remove(group.groupId)
        else            selectedCharges[group.groupId] = charge.chargeId
    }
}
