package com.syterix.wipos.ui.pos

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import com.syterix.wipos.commission.DiscountRuleEngine
import com.syterix.wipos.db.entities.DiscountRule
import com.syterix.wipos.util.formatMoney

/**
 * Discount rule picker. Lists the evaluated rules; picking one hands its rule to [onPick].
 * The custom entry button is shown only when [canCustom] is true.
 */
@Composable
fun DiscountRulePickerDialog(
    evals: List<DiscountRuleEngine.Eval>,
    onPick: (DiscountRule) -> Unit,
    onCustom: () -> Unit,
    canCustom: Boolean,
    onDismiss: () -> Unit,
) {
    // Without custom entry the dialog has a single Close button, since the dismiss slot is then
    // empty.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            if (canCustom) TextButton(onClick = onCustom) { Text("Custom…") } else TextButton(onClick = onDismiss) { Text("Close") }
        },
        dismissButton = { if (canCustom) TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text("Apply discount") },
        text = {
            if (evals.isEmpty()) {
                Text("No discount rules configured. Add them in the WiPOS dashboard.", style = MaterialTheme.typography.bodyMedium)
            } else {
                // Capped height keeps long rule lists scrolling inside the dialog.
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().heightIn(max = 360.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    // Keys are rule IDs, so each rule must appear once; a repeated ruleId makes
                    // the LazyColumn throw.
                    items(evals, key = { it.rule.ruleId }) { e ->
                        DenseListRow(
                            enabled = e.selectable,
                            onClick = { onPick(e.rule) },
                            headline = e.rule.name,
                            supporting = when {
                                // Checked first so a blocked rule shows its reason rather than its
                                // amount; such rows are disabled and show a lock instead of the
                                // RM amount.
                                !e.selectable -> "⚠ ${e.lockReason.orEmpty()}"
                                // Only the exact type "FIXED" is an RM amount; any other type
                                // reads as a percentage. For example, 10.0 shows "Fixed RM10 off"
                                // and 2.5 shows "−2.5% off".
                                e.rule.discountType == "FIXED" -> "Fixed RM${trimNum(e.rule.value)} off"
                                else -> "−${trimNum(e.rule.value)}% off"
                            },
                            trailing = if (!e.selectable) "🔒" else "−RM ${formatMoney(e.amount)}",
                        )
                    }
                }
            }
        },
    )
}

// Whole numbers without decimals, anything else with one decimal place.
private fun trimNum(v: Double): String = if (v % 1.0 == 0.0) v.toInt().toString() else "%.1f".format(v)

/** A compact rule row: name over a supporting line, with an optional trailing label; dimmed when disabled. */
@Composable
private fun DenseListRow(enabled: Boolean, onClick: () -> Unit, headline: String, supporting: String, trailing: String?) {
    ListItem(
        headlineContent = { Text(headline) },
        supportingContent = { Text(supporting, style = MaterialTheme.typography.bodySmall) },
        trailingContent = trailing?.let { { Text(it) } },
        modifier = Modifier.clickable(enabled = enabled, onClick = onClick).alpha(if (enabled) 1f else 0.5f),
    )
}
