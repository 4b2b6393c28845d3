/*
 * Wraps an InventoryViewModel receiver as a one-argument callback that passes an AdditionalCharge
 * entity to deleteAdditionalCharge.
 */
package com.syterix.wipos

import com.syterix.wipos.db.entities.AdditionalCharge
import com.syterix.wipos.viewmodel.InventoryViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

private class DeleteAdditionalChargeRef(
    receiver: Any
) : FunctionReferenceImpl(1, receiver, InventoryViewModel::class.java, "deleteAdditionalCharge", "deleteAdditionalCharge(Lcom/syterix/wipos/db/entities/AdditionalCharge;)V", 0), Function1<AdditionalCharge, Any?> {
    /**
     * Forwards the entity unchanged; the receiver must be an InventoryViewModel or the cast fails.
     */
    override fun invoke(p0: AdditionalCharge) {
        (this.receiver as InventoryViewModel).deleteAdditionalCharge(p0)
    }
}
