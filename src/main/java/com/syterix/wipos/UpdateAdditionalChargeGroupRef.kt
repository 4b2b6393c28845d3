/*
 * Wraps an InventoryViewModel receiver as a one-argument callback that passes an edited
 * AdditionalChargeGroup to updateAdditionalChargeGroup.
 */
package com.syterix.wipos

import com.syterix.wipos.db.entities.AdditionalChargeGroup
import com.syterix.wipos.viewmodel.InventoryViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

private class UpdateAdditionalChargeGroupRef(
    receiver: Any
) : FunctionReferenceImpl(1, receiver, InventoryViewModel::class.java, "updateAdditionalChargeGroup", "updateAdditionalChargeGroup(Lcom/syterix/wipos/db/entities/AdditionalChargeGroup;)V", 0), Function1<AdditionalChargeGroup, Any?> {
    /**
     * Forwards the entity unchanged; the receiver must be an InventoryViewModel or the cast fails.
     */
    override fun invoke(p0: AdditionalChargeGroup) {
        (this.receiver as InventoryViewModel).updateAdditionalChargeGroup(p0)
    }
}
