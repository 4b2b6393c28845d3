/*
 * A no-argument callback that forwards six Compose state holders and its captured charge to
 * openEditCharge each time it is invoked.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.entities.AdditionalCharge

internal class EditChargeAction(
    private val charge: AdditionalCharge,
    private val editingCharge: MutableState<AdditionalCharge?>,
    private val chargeGroupId: MutableState<Long>,
    private val chargeNameField: MutableState<String>,
    private val chargeValueField: MutableState<String>,
    private val chargeIsPercent: MutableState<Boolean>,
    private val showChargeDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Unlike AddChargeAction, the last argument is the whole charge object rather than a group
        // id, so openEditCharge gets the charge as captured at construction.
        openEditCharge(
            editingCharge,
            chargeGroupId,
            chargeNameField,
            chargeValueField,
            chargeIsPercent,
            showChargeDialog,
            charge
        )
    }
}
