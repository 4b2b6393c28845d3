/*
 * A stateless function object that maps a group-with-charges value to the groupId of its nested
 * group.
 */
package com.syterix.wipos.ui.inventory

import com.syterix.wipos.db.relations.AdditionalChargeGroupWithCharges

internal object GroupIdOf : (AdditionalChargeGroupWithCharges) -> Long {
    override fun invoke(it: AdditionalChargeGroupWithCharges): Long = it.group.groupId
}
