package com.syterix.wipos

import androidx.compose.runtime.MutableState

/**
 * Refund flow: closes the invoice search.
 */
internal class CloseRefundSearchAction(private val showRefundSearch: MutableState<Boolean>) : () -> Unit {
    /**
     * Only hides the search. The selected invoice and the query keep their values.
     */
    override fun invoke() { showRefundSearch.value = false }
}
