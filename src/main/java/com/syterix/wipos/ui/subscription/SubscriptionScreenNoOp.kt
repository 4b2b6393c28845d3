package com.syterix.wipos.ui.subscription

/** Empty callback used by [SubscriptionScreen]. */
private object SubscriptionScreenNoOp : () -> Unit {
    /**
     * Returns Unit explicitly; invoking it has no side effect.
     */
    override fun invoke() = Unit
}
