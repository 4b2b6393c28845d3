/*
 * Renders the held-bill recall sheet: a search field, then either an empty-state message or a lazy
 * list of bills, then a Close button. The caller passes both the already filtered bills and the
 * full list. The full list decides whether search is enabled and which empty message appears.
 * Typing only writes into searchQuery, and the delete icon only stores the bill in confirmDelete,
 * so the caller owns filtering and the confirm dialog. RecallBillDeleteAction and
 * RecallBillDismissConfirm later clear that state.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.syterix.wipos.model.HeldBill
import com.syterix.wipos.util.formatMoney

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Keeps no state of its own; searchQuery and confirmDelete belong to the caller, so writes made
 * here drive the caller's recomposition and dialog.
 */
internal class RecallBillSheetBody(
    private val filtered: List<HeldBill>,
    private val heldBills: List<HeldBill>,
    private val searchQuery: MutableState<String>,
    private val onRecall: (HeldBill) -> Unit,
    private val onDismiss: () -> Unit,
    private val confirmDelete: MutableState<HeldBill?>
) {
    @Composable
    fun Content() {
        Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
            Surface(shadowElevation = 0.dp, tonalElevation = 4.dp) {
                RecallBillSearchField(heldBills, searchQuery)
            }

            HorizontalDivider()

            // Picks the message from both lists: with no held bills at all it shows "No held
            // bills", and with bills whose search matches nothing it shows "No results".
            if (filtered.isEmpty()) {
                // weight(1f) gives the message the space between the search bar and the Close bar,
                // so the Close bar stays at the bottom even when the list is empty.
                Box(
                    Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    androidx.compose.material3.Text(
                        text = if (heldBills.isEmpty()) "No held bills" else "No results",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyLarge
                    )
                }
            } else {
                // The rows come from RecallBillListContent, which returns a LazyListScope builder
                // keyed by invoiceId so rows keep their identity as the filter changes.
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    content = RecallBillListContent(
                        filtered = filtered,
                        onRecall = onRecall,
                        onDismiss = onDismiss,
                        confirmDelete = confirmDelete
                    )
                )
            }

            HorizontalDivider()
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                contentAlignment = Alignment.CenterEnd
            ) {
                TextButton(
                    onClick = onDismiss,
                    content = { Text("Close") }
                )
            }
        }
    }
}

/** Filters the held bills by name, phone or number; disabled while there is nothing to search. */
@Composable
private fun RecallBillSearchField(heldBills: List<HeldBill>, searchQuery: MutableState<String>) {
    // Disabled when there are no held bills, yet a query already in searchQuery is still displayed
    // because the value is read regardless.
    OutlinedTextField(
        value = searchQuery.value,
        onValueChange = { searchQuery.value = it },
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        placeholder = { Text("Search held bills") },
        leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
        enabled = heldBills.isNotEmpty(),
        singleLine = true,
    )
}

/**
 * One row per bill: who and when, items and total, Recall (which closes the sheet) and a delete
 * that only asks first, through [confirmDelete].
 */
private fun RecallBillListContent(
    filtered: List<HeldBill>,
    onRecall: (HeldBill) -> Unit,
    onDismiss: () -> Unit,
    confirmDelete: MutableState<HeldBill?>,
): LazyListScope.() -> Unit = {
    items(filtered, key = { it.invoiceId }) { bill ->
        ListItem(
            headlineContent = { Text(bill.customerName.ifBlank { bill.invoiceNumber }) },
            supportingContent = {
                Text(
                    "${bill.itemCount} item(s) · " +
                        SimpleDateFormat("dd MMM, HH:mm", Locale.getDefault()).format(Date(bill.timestamp)),
                    style = MaterialTheme.typography.bodySmall,
                )
            },
            trailingContent = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The total is prefixed with "RM" and formatted through formatMoney; the
                    // headline falls back to invoiceNumber when customerName is blank.
                    Text("RM ${formatMoney(bill.total)}", style = MaterialTheme.typography.titleSmall)
                    // onRecall runs before onDismiss, so the bill is handed over before the sheet
                    // closes.
                    TextButton(onClick = { onRecall(bill); onDismiss() }) { Text("Recall") }
                    // Only marks the bill for confirmation; deletion happens later through
                    // RecallBillDeleteAction, and RecallBillDismissConfirm clears the mark without
                    // deleting.
                    IconButton(onClick = { confirmDelete.value = bill }) {
                        Icon(Icons.Filled.Delete, contentDescription = "Delete held bill", tint = MaterialTheme.colorScheme.error)
                    }
                }
            },
        )
        // Each row, including the last, is followed by its own divider.
        HorizontalDivider()
    }
}
