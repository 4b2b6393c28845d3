/*
 * Lists a product's variants for the user to pick one, working out for each how many whole variant
 * units the remaining base stock can cover. The caller passes in the stock figures and the
 * backorder flag. This composable keeps no state of its own. Tapping an allowed row passes that
 * variant to onSelect, and Cancel calls onDismiss. The caller decides what happens to the dialog
 * after either callback.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.syterix.wipos.db.entities.ProductVariant
import com.syterix.wipos.model.UiProduct
import kotlin.math.floor

/**
 * Inner content of the FnB product variant dialog: a tappable list of [ProductVariant]s, each
 * showing its name and price and, when [stockTrackingEnabled], how many can still be ordered
 * from [remainingBase] base-product units.
 *
 * Variants that are out of stock are dimmed and not tappable unless the product allows backorders.
 */
@Composable
fun FnbVariantDialogContent(
    product: UiProduct,
    variants: List<ProductVariant>,
    stockTrackingEnabled: Boolean,
    remainingBase: Double,
    onSelect: (ProductVariant) -> Unit,
    onDismiss: () -> Unit,
) {
    Column(modifier = Modifier.padding(20.dp)) {
        Text(product.displayName, fontWeight = FontWeight.Bold, fontSize = 18.sp)
        Text(
            "Select a variant",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(12.dp))
        variants.forEach { variant ->
            // Whole variant units that fit into the remaining base stock; unlimited when not tracked.
            val maxOrder = if (stockTrackingEnabled && variant.qty > 0) {
                // Division then floor gives whole units. For example, 5.0 remaining with qty 2
                // gives 2.5, floored to 2. With 1.5 remaining, 0.75 floors to 0, which means out
                // of stock. A negative remaining stock is clamped to 0 rather than shown as a
                // negative maximum.
                floor(remainingBase / variant.qty).toInt().coerceAtLeast(0)
            } else {
                // A variant whose qty is zero or negative skips the division, so it can never be
                // out of stock, even when tracking is on.
                Int.MAX_VALUE
            }
            // When tracking is off, maxOrder is Int.MAX_VALUE, so this is always false.
            val outOfStock = stockTrackingEnabled && maxOrder <= 0
            // Backorder lets an out-of-stock variant stay selectable. Only out-of-stock variants
            // without backorder are blocked.
            val isBlocked = outOfStock && !product.backorderEnabled
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .then(
                        if (isBlocked) {
                            // Leaving the chain unchanged adds no click handler, so taps on a
                            // blocked row do nothing while the alpha below dims it.
                            Modifier
                        } else {
                            Modifier.clickable {
                                onSelect(variant)
                            }
                        },
                    )
                    .border(
                        1.dp,
                        MaterialTheme.colorScheme.outlineVariant,
                        RoundedCornerShape(10.dp),
                    )
                    .padding(horizontal = 14.dp, vertical = 12.dp)
                    .alpha(if (isBlocked) 0.4f else 1f),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column {
                    Text(variant.variantName, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium)
                    if (stockTrackingEnabled) {
                        Text(
                            when {
                                // This branch comes first, so the out-of-stock text appears only
                                // when maxOrder is 0.
                                maxOrder > 0 -> "Max order: $maxOrder"
                                // The row stays clickable here, but the label keeps the error
                                // colour because maxOrder is not above 0.
                                outOfStock && product.backorderEnabled -> "Out of stock — backorder"
                                else -> "Out of stock"
                            },
                            style = MaterialTheme.typography.labelSmall,
                            color = if (maxOrder > 0) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.error,
                        )
                    }
                }
                // The price is shown with two decimals, so 12.5 appears as "RM 12.50".
                Text("RM ${"%.2f".format(variant.price)}", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(6.dp))
        }
        Spacer(Modifier.height(4.dp))
        // Cancel only calls onDismiss; closing the dialog is left to the caller.
        TextButton(onDismiss, Modifier.align(Alignment.End)) { Text("Cancel") }
    }
}
