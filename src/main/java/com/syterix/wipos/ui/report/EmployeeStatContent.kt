/*
 * Builds the card body for one employee's report entry as a composable lambda with a ColumnScope
 * receiver; the caller invokes it inside its own column-based container. The padded column holds
 * two rows, each spreading its two texts to opposite edges. The top row shows the cashier name and
 * revenue. The bottom row shows transaction count with average ticket and, only when it is
 * non-zero, the cash variance.
 */
package com.syterix.wipos.ui.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.syterix.wipos.ui.theme.statusGood
import kotlin.math.abs

// Card body for one employee: name and revenue, then transaction details and cash variance.
internal fun employeeStatContent(
    stat: EmployeeStat
): @Composable ColumnScope.() -> Unit = {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // "%.2f" rounds to two decimals and uses the default locale, with no grouping, so a
        // revenue of 1234.5 renders as "RM 1234.50".
        val revenueText = buildString {
            append("RM ")
            append("%.2f".format(stat.revenue))
        }
        // Top alignment keeps the revenue level with the first line of the name if the name wraps.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                stat.cashierName,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Bold
            )
            Text(
                revenueText,
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Bold
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // For example, 5 transactions with an average of 12.3 give "5 tx  •  Avg RM 12.30".
            val details = buildString {
                append("${stat.transactionCount} tx")
                append("  •  ")
                append("Avg RM ")
                append("%.2f".format(stat.avgTicket))
            }
            Text(
                details,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            // An exactly zero variance shows no label at all, so the details text stands alone in
            // the row.
            if (stat.cashVariance != 0.0) {
                // The sign picks the word and abs removes it from the amount, so -3.5 reads "Short
                // RM 3.50" and 2.0 reads "Over RM 2.00".
                val prefix = if (stat.cashVariance > 0) "Over" else "Short"
                val varText = buildString {
                    append(prefix)
                    append(" RM ")
                    append("%.2f".format(abs(stat.cashVariance)))
                }
                // Shortages use the theme's error color; overages use statusGood.
                Text(
                    varText,
                    color = if (stat.cashVariance < 0) MaterialTheme.colorScheme.error else statusGood,
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}
