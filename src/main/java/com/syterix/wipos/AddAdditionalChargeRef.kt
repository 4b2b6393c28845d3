/*
 * Wraps an InventoryViewModel receiver as a four-argument callback that forwards each call to
 * addAdditionalCharge.
 */
package com.syterix.wipos

import com.syterix.wipos.viewmodel.InventoryViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

private class AddAdditionalChargeRef(
    receiver: Any
) : FunctionReferenceImpl(4, receiver, InventoryViewModel::class.java, "addAdditionalCharge", "addAdditionalCharge(JLjava/lang/String;Ljava/lang/String;D)V", 0), Function4<Long, String, String, Double, Any?> {
    /**
     * Arguments pass through unchanged and in order (Long, String, String, Double), matching the
     * JVM signature string given above.
     */
    override fun invoke(p0: Long, p1: String, p2: String, p3: Double) {
        (this.receiver as InventoryViewModel).addAdditionalCharge(p0, p1, p2, p3)
    }
}
