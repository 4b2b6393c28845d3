/*
 * Draws one cart line as a horizontal row: product details and discount info on the left, then an
 * optional staff button, the line total, and a delete button. A tap anywhere on the row calls
 * onEdit. The buttons inside it report the item's lineId back through onRemove and
 * onRemoveDiscount, or call onAssignStaff. The row keeps no state of its own and reads every value
 * straight from the CartItem. LineStaffButton and formatQty are helpers used by this row, and the
 * preview shows a sample line.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.syterix.wipos.model.CartItem
import com.syterix.wipos.ui.theme.Spacing
import com.syterix.wipos.ui.theme.WiPOSTheme
import com.syterix.wipos.util.formatMoney

@Composable
fun CartItemRow(
    item: CartItem,
    onEdit: () -> Unit,
    onRemove: (String) -> Unit,
    /** Called with lineId to remove only the line discount, leaving the item in the cart. */
    onRemoveDiscount: (String) -> Unit,
    /** When true shows the staff-assignment button. */
    serviceEnabled: Boolean = false,
    /** Label of the assigned staff; its first letter is shown (null = no staff assigned). */
    staffLabel: String? = null,
    /** Called when the staff button is tapped to open the assignment sheet. */
    onAssignStaff: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // The clickable comes before padding, so the whole row, padding included, responds to taps.
    // The nested IconButton and TextButton handle their own taps instead of triggering onEdit.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onEdit)
            .padding(start = Spacing.lg, top = Spacing.sm, end = Spacing.xs, bottom = Spacing.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With weight(1f), the details column takes whatever width is left after the trailing
        // items are measured, which is what lets the one-line name ellipsize rather than push the
        // total off screen.
        Column(modifier = Modifier.weight(1f)) {
            // Long product names are trimmed with a trailing ellipsis instead of wrapping.
            Text(item.productName, style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Medium, maxLines = 1,
                overflow = TextOverflow.Ellipsis)
            // FEATURE: variant — second line shows the selected variant name.
            if (item.variantName.isNotEmpty()) {
                Text(
                    text = item.variantName,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            // For example, qty 2.0, unit "pcs" and price 2.5 give "2 pcs  ×  " followed by
            // formatMoney(2.5). A qty of 2.5 would show as "2.50 pcs" because of formatQty.
            Text(
                "${formatQty(item.qty)} ${item.unit}  ×  ${formatMoney(item.unitPrice)}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Discount details appear only when the discount amount is positive. A percent set
            // with a zero amount shows nothing.
            if (item.lineDiscount > 0) {
                val pct = item.lineDiscountPercent
                // When a percent is set and is whole, for example 10.0, it renders just "10% off".
                // A fractional percent such as 12.5 renders "12.5% off" followed by the money
                // amount in brackets. A zero percent falls back to a fixed "− amount" label.
                val discValueStr = if (pct > 0.0) {
                    if (pct % 1.0 == 0.0) "${pct.toInt()}% off"
                    else "${"%.1f".format(pct)}% off (${formatMoney(item.lineDiscount)})"
                } else {
                    "− ${formatMoney(item.lineDiscount)}"
                }
                // The description is added after a middle dot only when it has visible text, so
                // blank descriptions leave no trailing separator.
                val descPart = if (item.lineDiscountDesc.isNotBlank()) " · ${item.lineDiscountDesc}" else ""
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "$discValueStr$descPart",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.error,
                        modifier = Modifier.weight(1f),
                    )
                    // This clears only the discount, through the lineId, and the line stays in the
                    // cart. The reduced padding keeps the button from making the discount row
                    // taller.
                    TextButton(
                        onClick = { onRemoveDiscount(item.lineId) },
                        contentPadding = PaddingValues(horizontal = 6.dp, vertical = 0.dp),
                    ) {
                        Text("—Disc", style = MaterialTheme.typography.labelSmall,
                             color = MaterialTheme.colorScheme.error)
                    }
                }
            }
            // FEATURE: additional charges — show names of applied charges.
            if (item.additionalChargeNames.isNotBlank()) {
                Text(
                    item.additionalChargeNames,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.primary,
                )
            }
        }
        // Staff-assignment button, between the item details and the line total.
        if (serviceEnabled) {
            // For a label of "  cashier" the result is "C". A null label yields null and shows the
            // person icon. So does a blank label, because firstOrNull returns null after trimming.
            val initial = staffLabel?.trim()?.firstOrNull()?.toString()?.uppercase()
            LineStaffButton(staffInitial = initial, onClick = onAssignStaff)
        }
        // The total is shown as the item holds it and is not recalculated from qty, price or
        // discount here.
        Text(
            formatMoney(item.lineTotal),
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(horizontal = Spacing.sm),
        )
        // The fixed 36dp size matches the staff button so the trailing controls line up.
        IconButton(onClick = { onRemove(item.lineId) }, modifier = Modifier.size(36.dp)) {
            Icon(Icons.Default.Delete, contentDescription = "Remove",
                 tint = MaterialTheme.colorScheme.error, modifier = Modifier.size(20.dp))
        }
    }
}

/** Circular staff-assignment button: the staff initial on a filled circle, or a person icon when unassigned. */
@Composable
private fun LineStaffButton(staffInitial: String?, onClick: () -> Unit) {
    val accent = MaterialTheme.colorScheme.primary
    val isAssigned = staffInitial != null
    // Clip comes before background and clickable, so both the fill and the touch ripple follow the
    // circle. The fill is added only when a staff member is assigned.
    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(CircleShape)
            .then(if (isAssigned) Modifier.background(accent) else Modifier)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        if (isAssigned) {
            Text(
                text = staffInitial!!,
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onPrimary,
                fontWeight = FontWeight.Bold,
            )
        } else {
            Icon(
                Icons.Default.Person,
                contentDescription = "Assign staff",
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/** "2" instead of "2.00"; "2.50" only when fractional. */
fun formatQty(qty: Double): String =
    if (qty == qty.toLong().toDouble()) qty.toLong().toString() else "%.2f".format(qty)

/**
 * The preview leaves out the staff arguments, so serviceEnabled is false and no staff button
 * appears.
 */
@Preview(showBackground = true)
@Composable
private fun CartItemRowPreview() {
    WiPOSTheme {
        CartItemRow(
            item = CartItem(lineId = "1", barcode = "8010010", productName = "Shawarma Sandwich",
                            unit = "pcs", unitCost = 1.5, qty = 2.0, unitPrice = 2.5),
            onEdit = {}, onRemove = {}, onRemoveDiscount = {},
        )
    }
}
