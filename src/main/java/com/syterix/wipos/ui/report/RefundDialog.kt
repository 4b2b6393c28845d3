/*
 * Lets the user tick sale lines to refund, enter a reason and choose whether stock returns, then
 * hands the ticked item ids and the trimmed answers to onConfirm. The amount shown is recomputed
 * from the ticked lines on every recomposition, and Continue stays disabled until the answers are
 * complete.
 */
package com.syterix.wipos.ui.report

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.syterix.wipos.db.entities.SalesItem
import com.syterix.wipos.util.formatMoney

/**
 * Picks the lines of [invoiceNumber] to refund (lines already refunded can't be picked), the
 * reason, and whether the goods go back to stock; if not, why. [onConfirm] gets the picked line
 * ids with those answers; the refund amount is the picked lines' total, shown here.
 */
@Composable
fun RefundDialog(
    invoiceNumber: String,
    items: List<SalesItem>,
    onDismiss: () -> Unit,
    onConfirm: (itemIds: List<Long>, reason: String, returnStock: Boolean, noReturnReason: String) -> Unit,
) {
    // Ticked item ids. As a set, a line can be in it only once, and selected.toList() follows the
    // order in which lines were ticked.
    var selected by remember { mutableStateOf(emptySet<Long>()) }
    var reason by remember { mutableStateOf("") }
    var returnStock by remember { mutableStateOf(true) }
    var noReturnReason by remember { mutableStateOf("") }
    // Sum of the ticked lines' lineTotal: ticking lines of 12.00 and 3.50 gives 15.50, and with
    // nothing ticked it is 0.
    val amount = items.filter { it.itemId in selected }.sumOf { it.lineTotal }
    // Continue needs at least one line and a non-blank reason. When stock is not returned, it also
    // needs a non-blank explanation; whitespace alone counts as blank.
    val canConfirm = selected.isNotEmpty() && reason.isNotBlank() && (returnStock || noReturnReason.isNotBlank())

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Refund $invoiceNumber") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                LazyColumn(Modifier.fillMaxWidth().heightIn(max = 260.dp)) {
                    items(items, key = { it.itemId }) { item ->
                        val toggle = { selected = if (item.itemId in selected) selected - item.itemId else selected + item.itemId }
                        // For refunded lines, both the row click and the checkbox are disabled, so
                        // neither can tick them.
                        Row(
                            Modifier.fillMaxWidth().clickable(enabled = !item.isRefunded, onClick = toggle),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Checkbox(checked = item.itemId in selected, onCheckedChange = { toggle() }, enabled = !item.isRefunded)
                            Column(Modifier.weight(1f)) {
                                Text(item.productNameSnapshot, style = MaterialTheme.typography.bodyMedium)
                                // A refunded line shows its status instead of quantity × unit
                                // price.
                                Text(
                                    if (item.isRefunded) "Refunded" else "${item.quantitySold} × RM ${formatMoney(item.unitPrice)}",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                            Text("RM ${formatMoney(item.lineTotal)}")
                        }
                    }
                }
                OutlinedTextField(reason, { reason = it }, label = { Text("Reason") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Return items to stock", modifier = Modifier.weight(1f))
                    Switch(checked = returnStock, onCheckedChange = { returnStock = it })
                }
                // The explanation field shows only while the switch is off. Text typed there is
                // kept if the switch goes back on, and onConfirm still receives it, trimmed,
                // alongside returnStock = true.
                if (!returnStock) {
                    OutlinedTextField(noReturnReason, { noReturnReason = it }, label = { Text("Why not returned") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                }
                Text("Refund amount: RM ${formatMoney(amount)}", style = MaterialTheme.typography.titleMedium)
            }
        },
        confirmButton = {
            Button(onClick = { onConfirm(selected.toList(), reason.trim(), returnStock, noReturnReason.trim()) }, enabled = canConfirm) {
                Text("Continue")
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
