package com.syterix.wipos

import androidx.compose.runtime.MutableState

/**
 * Refund flow: user searches for a paid invoice. Stores the query in [refundQuery] and runs the
 * refundable-invoice search.
 */
internal class RefundQuerySearchHandler(
    private val activity: MainActivity,
    private val refundQuery: MutableState<String>,
) : (String) -> Unit {
    /**
     * The query is stored and searched exactly as given, including when it is blank.
     */
    override fun invoke(q: String) { refundQuery.value = q; activity.reportViewModel.searchForRefund(q) }
}
