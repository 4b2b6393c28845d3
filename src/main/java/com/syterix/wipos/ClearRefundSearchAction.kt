package com.syterix.wipos

import androidx.compose.runtime.MutableState

/** Clears the refund search query/results and shows the search panel. */
class ClearRefundSearchAction(
    private val activity: MainActivity,
    private val refundQuery: MutableState<String>,
    private val showRefundSearch: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The query text and the view-model results are both reset, so the reopened search starts
        // empty.
        refundQuery.value = ""
        activity.reportViewModel.clearRefundSearch()
        showRefundSearch.value = true
    }
}
