package com.syterix.wipos.ui.fnb

import com.syterix.wipos.viewmodel.FnbCheckoutResult

/**
 * No-op callback for an FNB checkout result.
 */
internal object FnbCheckoutResultIgnorer : (FnbCheckoutResult) -> Unit {
    /**
     * Discards the result, for places that need a checkout callback but have nothing to do with
     * it.
     */
    override fun invoke(result: FnbCheckoutResult) = Unit
}
