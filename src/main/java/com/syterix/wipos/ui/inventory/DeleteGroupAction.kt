/*
 * A no-argument callback that passes its captured group and the deleteGroupTarget state holder to
 * selectDeleteGroup each time it is invoked.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.entities.AdditionalChargeGroup

internal class DeleteGroupAction(
    private val group: AdditionalChargeGroup,
    private val deleteGroupTarget: MutableState<AdditionalChargeGroup?>
) : () -> Unit {
    override fun invoke() {
        selectDeleteGroup(deleteGroupTarget, group)
    }
}
