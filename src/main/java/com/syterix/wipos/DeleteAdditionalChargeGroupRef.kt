/*
 * Wraps an InventoryViewModel receiver as a one-argument callback that passes an
 * AdditionalChargeGroup entity to deleteAdditionalChargeGroup.
 */
package com.syterix.wipos

import com.syterix.wipos.db.entities.AdditionalChargeGroup
import com.syterix.wipos.viewmodel.InventoryViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

private class DeleteAdditionalChargeGroupRef(
    receiver: Any
) : FunctionReferenceImpl(1, receiver, InventoryViewModel::class.java, "deleteAdditionalChargeGroup", "deleteAdditionalChargeGroup(Lcom/syterix/wipos/db/entities/AdditionalChargeGroup;)V", 0), Function1<AdditionalChargeGroup, Any?> {
    /**
     * The whole entity is passed, not just an id, so callers must hold the loaded group object.
     */
    override fun invoke(p0: AdditionalChargeGroup) {
        (this.receiver as InventoryViewModel).deleteAdditionalChargeGroup(p0)
    }
}
