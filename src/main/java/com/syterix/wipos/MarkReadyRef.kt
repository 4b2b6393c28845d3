package com.syterix.wipos

import com.syterix.wipos.viewmodel.OdsOrderViewModel

/**
 * The block body makes invoke return Unit, matching the declared function type.
 */
private class MarkReadyRef(private val viewModel: OdsOrderViewModel) : (Long) -> Unit {
    // The returned Job is dropped; callers only need the side effect.
    override fun invoke(orderId: Long) { viewModel.markReady(orderId) }
}
