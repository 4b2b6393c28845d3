/*
 * Offers three pickers. Two are alert dialogs whose rows report the pick through a callback and
 * then close themselves through onDismiss. The third is a bottom sheet of orders being prepared,
 * whose button reports the order id and leaves the sheet open. Each list scrolls within a capped
 * height and keys its rows by id.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import com.syterix.wipos.db.entities.Employee
import com.syterix.wipos.db.entities.OdsOrder
import com.syterix.wipos.model.UiPackage
import com.syterix.wipos.model.UiPackageOption
import com.syterix.wipos.util.formatMoney

/**
 * Picks the staff member serving the bill or one line ([title] says which); "No staff" takes the
 * assignment off. The current pick is ticked.
 */
@Composable
internal fun StaffPickerDialog(
    title: String,
    employees: List<Employee>,
    selectedId: String?,
    onSelect: (String?) -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            LazyColumn(Modifier.fillMaxWidth().heightIn(max = 360.dp)) {
                // "No staff" always comes first, hands null to onSelect and is never ticked, even
                // when selectedId is null.
                item {
                    ListItem(
                        headlineContent = { Text("No staff") },
                        modifier = Modifier.clickable { onSelect(null); onDismiss() },
                    )
                }
                // Rows are keyed by employeeId, which must be unique within the list for
                // LazyColumn.
                items(employees, key = { it.employeeId }) { e ->
                    ListItem(
                        headlineContent = { Text(e.name) },
                        trailingContent = if (e.employeeId == selectedId) { { Icon(Icons.Filled.Check, contentDescription = "Selected") } } else null,
                        modifier = Modifier.clickable { onSelect(e.employeeId); onDismiss() },
                    )
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Close") } },
    )
}

/**
 * A package's options with their prices; an unavailable option shows why and can't be picked.
 * Picking one adds it to the bill.
 */
@Composable
internal fun PackageOptionPickerDialog(
    pkg: UiPackage,
    onPick: (UiPackageOption) -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(pkg.name) },
        text = {
            LazyColumn(Modifier.fillMaxWidth().heightIn(max = 360.dp)) {
                // An empty option list shows a note instead of rows; otherwise each option row is
                // followed by a divider.
                if (pkg.options.isEmpty()) item { Text("No options configured", style = MaterialTheme.typography.bodyMedium) }
                // An unavailable row shows its reason, or "Not available" when there is none, is
                // dimmed to half opacity and ignores taps; an available row lists its items with
                // quantities.
                items(pkg.options, key = { it.optionId }) { option ->
                    ListItem(
                        headlineContent = { Text(option.name) },
                        supportingContent = {
                            Text(
                                if (option.isAvailable) option.items.joinToString(", ") { "${formatQty(it.qty)} ${it.productName}" }
                                else option.unavailableReason ?: "Not available",
                                style = MaterialTheme.typography.bodySmall,
                            )
                        },
                        trailingContent = { Text("RM ${formatMoney(option.price)}") },
                        modifier = Modifier
                            .clickable(enabled = option.isAvailable) { onPick(option); onDismiss() }
                            .alpha(if (option.isAvailable) 1f else 0.5f),
                    )
                    HorizontalDivider()
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

/** The order-display orders still being prepared, each markable as ready for collection. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun OdsPreparingSheet(
    orders: List<OdsOrder>,
    onMarkReady: (Long) -> Unit,
    onDismiss: () -> Unit,
) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Text("Preparing", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp))
        LazyColumn(Modifier.fillMaxWidth().heightIn(max = 480.dp)) {
            // An empty list shows a note instead of rows.
            if (orders.isEmpty()) item { Text("No orders preparing", modifier = Modifier.padding(24.dp)) }
            // The subtitle joins the invoice number and customer name with a dot, dropping a blank
            // invoice number and a null name, so it can be empty.
            items(orders, key = { it.id }) { order ->
                ListItem(
                    headlineContent = { Text("Order ${order.orderNo}") },
                    supportingContent = { Text(listOfNotNull(order.invoiceNumber.ifBlank { null }, order.customerName).joinToString(" · ")) },
                    trailingContent = { TextButton(onClick = { onMarkReady(order.id) }) { Text("Mark Ready") } },
                )
                HorizontalDivider()
            }
        }
    }
}
