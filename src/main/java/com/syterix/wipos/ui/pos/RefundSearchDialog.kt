/*
 * Renders a modal dialog for picking a past sale to refund. The caller owns both the search text
 * and the result list: each edit goes out through onQueryChange, and whatever results come back
 * are listed unchanged, so any filtering happens outside. Tapping a row passes that SalesMaster to
 * onSelect, but the dialog does not close itself. Only onDismiss, from an outside tap, back press
 * or the Close button, asks the caller to remove it.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.syterix.wipos.db.entities.SalesMaster
import com.syterix.wipos.util.formatMoney
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun RefundSearchDialog(
    query: String,
    onQueryChange: (String) -> Unit,
    results: List<SalesMaster>,
    onSelect: (SalesMaster) -> Unit,
    onDismiss: () -> Unit
) {
    // remember keeps one formatter across recompositions instead of building one per row on every
    // redraw; the pattern shows day, short month and 12-hour time, with no year.
    val dateFmt = remember { SimpleDateFormat("dd MMM, hh:mm a", Locale.getDefault()) }

    Dialog(onDismissRequest = onDismiss) {
        com.syterix.wipos.ui.HideSystemBars()
        Surface(shape = RoundedCornerShape(20.dp), modifier = Modifier.widthIn(max = 420.dp)) {
            Column {
                Text("Refund", style = MaterialTheme.typography.titleLarge, modifier = Modifier.padding(start = 20.dp, top = 20.dp, end = 20.dp))
                OutlinedTextField(
                    value = query,
                    onValueChange = onQueryChange,
                    placeholder = { Text("Invoice number or customer") },
                    leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                )
                // The empty message sits above the list, while the LazyColumn is still composed
                // with zero rows, so both states keep the same layout.
                if (results.isEmpty()) {
                    Text("No invoices found", color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(20.dp))
                }
                // Capping the height at 420dp makes long result lists scroll inside the dialog,
                // which keeps the Close button reachable.
                androidx.compose.foundation.lazy.LazyColumn(Modifier.heightIn(max = 420.dp)) {
                    // Keying by invoiceId keeps row identity stable as results change with the
                    // query; LazyColumn rejects duplicate keys, so invoiceIds must be unique
                    // within results.
                    items(results, key = { it.invoiceId }) { inv ->
                        Box(modifier = Modifier.fillMaxWidth().clickable { onSelect(inv) }.padding(horizontal = 20.dp, vertical = 10.dp)) {
                            Column {
                                Text(inv.invoiceNumber, style = MaterialTheme.typography.titleSmall)
                                // ifBlank turns an empty or whitespace name into null, and
                                // listOfNotNull then drops it, so a walk-in sale reads as just
                                // time · RM amount, with no stray separator.
                                Text(
                                    listOfNotNull(dateFmt.format(Date(inv.timestamp)), inv.customerName?.ifBlank { null }, "RM ${formatMoney(inv.totalAmount)}")
                                        .joinToString(" · "),
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        }
                        HorizontalDivider()
                    }
                }
                TextButton(onClick = onDismiss, modifier = Modifier.align(Alignment.End).padding(8.dp)) { Text("Close") }
            }
        }
    }
}
