/*
 * A no-argument callback that passes its captured charge and the deleteChargeTarget state holder
 * to selectDeleteCharge each time it is invoked.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.entities.AdditionalCharge

internal class DeleteChargeAction(
    private val charge: AdditionalCharge,
    private val deleteChargeTarget: MutableState<AdditionalCharge?>
) : () -> Unit {
    override fun invoke() {
        selectDeleteCharge(deleteChargeTarget, charge)
    }
}
