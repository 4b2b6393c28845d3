/*
 * A no-argument callback that hands six Compose state holders, plus the id of the group it was
 * built with, to openAddCharge each time it is invoked.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.entities.AdditionalCharge
import com.syterix.wipos.db.entities.AdditionalChargeGroup

internal class AddChargeAction(
    private val group: AdditionalChargeGroup,
    private val editingCharge: MutableState<AdditionalCharge?>,
    private val chargeGroupId: MutableState<Long>,
    private val chargeNameField: MutableState<String>,
    private val chargeValueField: MutableState<String>,
    private val chargeIsPercent: MutableState<Boolean>,
    private val showChargeDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Only group.groupId is passed on, not the group object, and it is read when invoke runs.
        openAddCharge(
            editingCharge,
            chargeGroupId,
            chargeNameField,
            chargeValueField,
            chargeIsPercent,
            showChargeDialog,
            group.groupId
        )
    }
}
