/*
 * Draws one tappable product row for a point-of-sale list, with the name above either the in-cart
 * quantity or the category, an optional stock badge, and the price or a variants marker on the
 * right. The row decides from the stock-tracking flags whether to show the badge and whether to
 * dim its text. The badge helpers then derive the label and the container and text colours from
 * the product's stock fields. formatStockVal prints quantities in both the cart line and the badge
 * label, and the preview shows a normal, a low-stock and an empty product.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.syterix.wipos.model.UiProduct
import com.syterix.wipos.model.stockUntracked
import com.syterix.wipos.ui.theme.WiPOSTheme
import com.syterix.wipos.ui.theme.statusGood
import com.syterix.wipos.ui.theme.statusLowStock
import com.syterix.wipos.ui.theme.statusLowStockOn

/**
 * Single list row for the product strip in list view mode.
 * Shows name + in-cart quantity or category on the left, price on the right.
 * Stock badge shown when [stockTrackingEnabled] is true or the product's stock is untracked.
 */
@Composable
fun ProductListItem(
    product:             UiProduct,
    onClick:             () -> Unit,
    cartQty:             Double  = 0.0,
    stockTrackingEnabled: Boolean = true,
    modifier:            Modifier = Modifier,
) {
    // The badge is hidden only when tracking is switched off and the product itself is tracked.
    val showStockBadge = product.stockUntracked || stockTrackingEnabled
    // Hiding the badge also counts as in stock, so with tracking off a tracked product with zero
    // balance is not dimmed. Untracked products are never dimmed.
    val inStock        = !showStockBadge || product.stockUntracked || product.stockBalance > 0.0

    // These values are computed even when the badge is hidden, because the helpers are composable
    // and read the theme.
    val badgeLabel = stockBadgeLabel(product)
    val badgeColor = stockBadgeContainerColor(product)
    val badgeText  = stockBadgeOnColor(product)

    Row(
        modifier              = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment     = Alignment.CenterVertically,
    ) {
        // ── Left: name + in-cart / category ──────────────────────────────────
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text       = product.displayName,
                style      = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold,
                color      = if (inStock) MaterialTheme.colorScheme.onSurface
                             else MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines   = 1,
                overflow   = TextOverflow.Ellipsis,
            )
            // A positive cart quantity replaces the category line, so 1.0 shows "✓ In cart: 1".
            if (cartQty > 0.0) {
                Text(
                    text  = "✓ In cart: ${formatStockVal(cartQty)}",
                    style = MaterialTheme.typography.labelSmall,
                    color = statusGood,
                )
            } else {
                Text(
                    text  = product.category,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }

        // ── Middle: stock balance badge ───────────────────────────────────────
        if (showStockBadge) {
            // The 8dp gap exists only together with the badge, so rows without a badge keep the
            // name flush against the price spacing.
            Spacer(Modifier.width(8.dp))
            Surface(
                shape = RoundedCornerShape(4.dp),
                color = badgeColor,
            ) {
                Text(
                    text       = badgeLabel,
                    modifier   = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                    style      = MaterialTheme.typography.labelSmall,
                    color      = badgeText,
                )
            }
        }

        // This gap is always present, so the price keeps its distance from the name or the badge.
        Spacer(Modifier.width(16.dp))

        // ── Right: price ─────────────────────────────────────────────────────
        Text(
            text       = if (product.hasVariant) "Variants ▾"
                         else "RM ${"%.2f".format(product.price)}",
            style      = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.Bold,
            color      = if (inStock) MaterialTheme.colorScheme.onSurface
                         else MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

// ── Badge helpers ──────────────────────────────────────────────────────────────

private fun isLowStock(product: UiProduct) =
    product.lowStockAlert > 0 && product.stockBalance > 0.0 &&
    product.stockBalance <= product.lowStockAlert.toDouble()

/**
 * Branch order decides the label: weight and scale products show their selling mode before any
 * balance check, so they never read "OUT OF STOCK".
 */
@Composable
fun stockBadgeLabel(product: UiProduct): String = when {
    product.sellByWeight  -> "By Weight"
    product.useScaleBarcode -> "By Scale"
    product.stockBalance <= 0.0 -> "OUT OF STOCK"
    // With balance 2.0 and alert 5 this yields "LOW: 2". With balance 15.0 and alert 3 it falls
    // through to "Bal: 15".
    isLowStock(product)   -> "LOW: ${formatStockVal(product.stockBalance)}"
    else                  -> "Bal: ${formatStockVal(product.stockBalance)}"
}

/**
 * Untracked products take the tertiary colour before any balance test, so a zero balance on them
 * is not shown as an error.
 */
@Composable
fun stockBadgeContainerColor(product: UiProduct) = when {
    product.stockUntracked -> MaterialTheme.colorScheme.tertiaryContainer
    product.stockBalance <= 0.0 -> MaterialTheme.colorScheme.errorContainer
    isLowStock(product)    -> statusLowStock
    else                   -> MaterialTheme.colorScheme.secondaryContainer
}

/**
 * Uses the same branch order as the container colour, so the text colour always pairs with its
 * container.
 */
@Composable
fun stockBadgeOnColor(product: UiProduct) = when {
    product.stockUntracked -> MaterialTheme.colorScheme.onTertiaryContainer
    product.stockBalance <= 0.0 -> MaterialTheme.colorScheme.onErrorContainer
    isLowStock(product)    -> statusLowStockOn
    else                   -> MaterialTheme.colorScheme.onSecondaryContainer
}

/**
 * Whole values print without decimals, so 2.0 becomes "2". Other values are rounded to one
 * decimal, so 1.75 becomes "1.8".
 */
fun formatStockVal(balance: Double): String =
    if (balance == balance.toLong().toDouble()) balance.toLong().toString()
    else "%.1f".format(balance)

// ── Preview ───────────────────────────────────────────────────────────────────

@Preview(name = "List Item")
@Composable
private fun ProductListItemPreview() {
    WiPOSTheme {
        Column {
            // Balance 15 is above alert 3, so this row shows the plain "Bal: 15" badge and the
            // category line.
            ProductListItem(
                product = UiProduct(
                    barcode = "1", displayName = "Nasi Lemak Special",
                    description = "Comes with egg",
                    category = "Food", unit = "pcs",
                    price = 6.50,
                    stockBalance = 15.0,
                    lowStockAlert = 3,
                ),
                onClick = {},
            )
            HorizontalDivider()
            // Balance 2 is within alert 5 and the cart holds 1, so this row shows the low-stock
            // badge and "In cart: 1" instead of the category.
            ProductListItem(
                product = UiProduct(
                    barcode = "2", displayName = "Roti Canai",
                    description = "Flatbread",
                    category = "Food", unit = "pcs",
                    price = 1.20,
                    stockBalance = 2.0,
                    lowStockAlert = 5,
                ),
                onClick   = {},
                cartQty   = 1.0,
            )
            HorizontalDivider()
            // A zero balance gives the error-coloured "OUT OF STOCK" badge and dimmed text unless
            // the product counts as untracked.
            ProductListItem(
                product = UiProduct(
                    barcode = "3", displayName = "iced Milo",
                    description = "Comes with egg",
                    category = "Drink", unit = "pcs",
                    price = 2.50,
                    stockBalance = 0.0,
                    lowStockAlert = 3,
                ),
                onClick = {},
            )
        }
    }
}
