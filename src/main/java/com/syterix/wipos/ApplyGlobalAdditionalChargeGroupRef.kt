/*
 * Wraps an InventoryViewModel receiver as a two-argument callback that forwards a Long id and a
 * product list to applyGlobalAdditionalChargeGroup.
 */
package com.syterix.wipos

import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.viewmodel.InventoryViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

private class ApplyGlobalAdditionalChargeGroupRef(
    receiver: Any
) : FunctionReferenceImpl(2, receiver, InventoryViewModel::class.java, "applyGlobalAdditionalChargeGroup", "applyGlobalAdditionalChargeGroup(JLjava/util/List;)V", 0), Function2<Long, List<Product>, Any?> {
    /**
     * The list is handed over as given; any filtering of an empty list is left to the view model.
     */
    override fun invoke(p0: Long, p1: List<Product>) {
        (this.receiver as InventoryViewModel).applyGlobalAdditionalChargeGroup(p0, p1)
    }
}
