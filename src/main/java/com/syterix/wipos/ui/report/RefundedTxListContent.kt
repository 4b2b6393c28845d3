package com.syterix.wipos.ui.report

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import com.syterix.wipos.db.entities.SalesItem
import java.text.SimpleDateFormat

/**
 * Lazy list scope content for the refunded-transaction section.
 */
internal class RefundedTxListContent(
    private val refundedTxs: List<TransactionRecord>,
    private val timeFmt: SimpleDateFormat,
    private val expandedItems: Map<Long, List<SalesItem>>,
    private val onLoadItems: (Long) -> Unit,
    private val onPrintReceipt: (String) -> Unit,
    private val adminPasscode: String
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // With no records, only this message is added; the items call below then adds nothing.
        if (refundedTxs.isEmpty()) {
            scope.item { EmptyMessage("No refunded transactions in this period.") }
        }
        // Rows are keyed by invoice id so each row keeps its state when the list changes.
        // Compose rejects duplicate keys, so ids must be unique.
        scope.items(
            items = refundedTxs,
            key = { it.invoiceId }
        ) { record ->
            RefundedTxItemContent(
                record = record,
                timeFmt = timeFmt,
                items = expandedItems[record.invoiceId],
                onLoadItems = { onLoadItems(it) },
                onPrintReceipt = { onPrintReceipt(it) },
                adminPasscode = adminPasscode
            )
        }
    }
}
