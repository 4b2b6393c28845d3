/*
 * Wraps an InventoryViewModel receiver as a one-argument String callback, so UI code can call
 * addAdditionalChargeGroup as a plain function.
 */
package com.syterix.wipos

import com.syterix.wipos.viewmodel.InventoryViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

private class AddAdditionalChargeGroupRef(
    receiver: Any
) : FunctionReferenceImpl(1, receiver, InventoryViewModel::class.java, "addAdditionalChargeGroup", "addAdditionalChargeGroup(Ljava/lang/String;)V", 0), Function1<String, Any?> {
    /**
     * The receiver is cast on each call, so it must be an InventoryViewModel.
     */
    override fun invoke(p0: String) {
        (this.receiver as InventoryViewModel).addAdditionalChargeGroup(p0)
    }
}
