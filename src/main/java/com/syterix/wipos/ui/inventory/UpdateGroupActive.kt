/*
 * A switch callback that sends onUpdateGroup a copy of the captured group with isActive set to the
 * Boolean it receives.
 */
package com.syterix.wipos.ui.inventory

import com.syterix.wipos.db.entities.AdditionalChargeGroup

internal class UpdateGroupActive(
    private val onUpdateGroup: (AdditionalChargeGroup) -> Unit,
    private val group: AdditionalChargeGroup
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        onUpdateGroup(group.copy(isActive = it))
    }
}
