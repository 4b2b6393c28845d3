/*
 * Draws one product as a fixed-height, clickable card for a point-of-sale grid, and three previews
 * render sample cards. ProductCard first works out stock flags from the product and the
 * stock-tracking switch, then checks for an image file stored under the product's barcode. Those
 * flags choose the card colour, the text colours and which layers get drawn. Children of the outer
 * Box are stacked in call order, so the image, tint and gradient go down first and the padded
 * badge-and-text layer is drawn over them. The caller supplies the click action and the quantity
 * already in the cart.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.syterix.wipos.model.UiProduct
import com.syterix.wipos.model.stockUntracked
import com.syterix.wipos.ui.theme.WiPOSTheme
import com.syterix.wipos.ui.theme.statusGood
import com.syterix.wipos.ui.theme.statusLowStock
import com.syterix.wipos.util.ProductImageHelper

/**
 * Product grid card — fixed-height layout.
 *
 * Background:
 *  - With image    → surface colour, image fills the card
 *  - Out of stock  → faded error tint
 *  - Low stock     → low-stock status colour
 *  - Otherwise     → surface colour
 *  - Variant       → price row replaced with a "Variants ▾" label
 */
@Composable
fun ProductCard(
    product: UiProduct,
    onClick: () -> Unit,
    cartQty: Double = 0.0,
    stockTrackingEnabled: Boolean = true,
    modifier: Modifier = Modifier
) {
    // Untracked items always show their badge, even with tracking off.
    val showStockBadge = product.stockUntracked || stockTrackingEnabled
    // With tracking off, every product counts as in stock. With tracking on, a tracked product
    // needs a positive balance, so a balance of 0.0 or below reads as out of stock.
    val inStock      = !stockTrackingEnabled || product.stockUntracked || product.stockBalance > 0.0
    // Low-stock is an availability signal only meaningful when tracking is on.
    val isLowStock   = stockTrackingEnabled && !product.stockUntracked &&
                       inStock && product.lowStockAlert > 0 &&
                       product.stockBalance <= product.lowStockAlert


    // True when a local image file exists — controls text/badge color
    val context = androidx.compose.ui.platform.LocalContext.current
    // Both checks must pass: a non-null imageUrl alone shows no image unless the file for this
    // barcode exists on disk. The file lookup runs again on every recomposition.
    val hasImage = product.imageUrl != null &&
        com.syterix.wipos.util.ProductImageHelper.getLocalImageFile(context, product.barcode).exists()

    // Fixed height so the grid is visually consistent
    val cardModifier = modifier.height(120.dp)

    Card(
        modifier  = cardModifier,
        onClick   = onClick,
        shape     = RoundedCornerShape(12.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
        // Plain surface background when an image is set
        colors = CardDefaults.cardColors(containerColor = when {
            // Branch order matters: the image check comes before any stock state, so an image card
            // never gets the error or low-stock container colour. It shows out of stock through
            // the overlay drawn further down instead.
            hasImage  -> MaterialTheme.colorScheme.surface
            !inStock  -> MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.35f)
            // With lowStockAlert 5, a balance of 3 gets this colour. A balance of 0 fails inStock
            // and takes the error tint above. An alert of 0 turns low-stock colouring off
            // entirely.
            isLowStock -> statusLowStock
            else      -> MaterialTheme.colorScheme.surface
        })
    ) {
        // Filling the whole card lets the image, tint and gradient layers reach the card's rounded
        // edges.
        Box(modifier = Modifier.fillMaxSize()) {
            if (hasImage) {
                // Full-bleed image — placed first so overlays sit on top
                AsyncImage(
                    model = ProductImageHelper.getLocalImageFile(context, product.barcode),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
                // Error tint for out-of-stock image cards
                if (!inStock) {
                    // Uses the same colour and alpha as the out-of-stock container colour, so
                    // out-of-stock cards look alike with or without an image.
                    Box(modifier = Modifier.fillMaxSize()
                        .background(MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.35f)))
                }
                // Gradient so text at the bottom stays readable over any image
                Box(modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp)
                    .align(Alignment.BottomStart)
                    .background(
                        androidx.compose.ui.graphics.Brush.verticalGradient(
                            listOf(
                                androidx.compose.ui.graphics.Color.Transparent,
                                androidx.compose.ui.graphics.Color(0xCC000000)
                            )
                        )
                    ))
            }

            // This separate padded layer keeps badges and text 10dp inside the card while the
            // image layers above stay full-bleed.
            Box(modifier = Modifier.fillMaxSize().padding(10.dp)) {
                // ── Cart qty badge (top-left) ────────────────────────────────
                if (cartQty > 0) {
                    // Shown only for a positive cart quantity; 0.0 or below hides it. The number
                    // is formatted by formatStockVal.
                    Surface(
                        modifier = Modifier.align(Alignment.TopStart),
                        shape    = RoundedCornerShape(4.dp),
                        color    = statusGood
                    ) {
                        Text(
                            text     = "✓ ${formatStockVal(cartQty)}",
                            color    = androidx.compose.ui.graphics.Color.White,
                            style    = MaterialTheme.typography.labelSmall,
                            modifier = Modifier.padding(horizontal = 5.dp, vertical = 2.dp)
                        )
                    }
                }


                // ── Stock badge (top-right) — skipped when tracking is off for tracked items ────
                if (showStockBadge) Surface(
                    modifier = Modifier.align(Alignment.TopEnd),
                    shape    = RoundedCornerShape(4.dp),
                    // White text on image; normal colour chip otherwise
                    color = if (hasImage) androidx.compose.ui.graphics.Color.Black.copy(alpha = 0.55f)
                            else stockBadgeContainerColor(product)
                ) {
                    // The badge label and its colours come from helpers that take the whole
                    // product. On image cards those colours are replaced by white text on a
                    // translucent black chip, so the badge stays readable over any picture.
                    Text(
                        text     = stockBadgeLabel(product),
                        color    = if (hasImage) androidx.compose.ui.graphics.Color.White
                                   else stockBadgeOnColor(product),
                        style    = MaterialTheme.typography.labelSmall,
                        modifier = Modifier.padding(horizontal = 5.dp, vertical = 2.dp)
                    )
                }

                // ── Name + price (bottom) ────────────────────────────────────
                Column(
                    modifier            = Modifier.align(Alignment.BottomStart)
                ) {
                    // White text on images for contrast; theme colors otherwise
                    val textColor = when {
                        // As with the container colour, the image check wins. An out-of-stock
                        // image card therefore keeps white text over the gradient rather than the
                        // dimmer variant colour.
                        hasImage -> androidx.compose.ui.graphics.Color.White
                        inStock  -> MaterialTheme.colorScheme.onSurface
                        else     -> MaterialTheme.colorScheme.onSurfaceVariant
                    }
                    // Long names wrap to at most two lines and then end in an ellipsis, so the
                    // name cannot push past the fixed 120dp height.
                    Text(
                        text       = product.displayName,
                        style      = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.Bold,
                        color      = textColor,
                        maxLines   = 2,
                        overflow   = TextOverflow.Ellipsis
                    )
                    // Items with hasVariant show the Variants label instead of any price. Other
                    // items show the price to two decimals after RM, so a price of 8.5 becomes RM
                    // 8.50.
                    Spacer(Modifier.height(2.dp))
                    // Always show the price (or a Variants label for parent-with-
                    // variant items).
                    val priceLabel = if (product.hasVariant) "Variants ▾"
                                     else "RM ${"%.2f".format(product.price)}"
                    // Follows the same rule as textColor: white on images, otherwise onSurface
                    // when in stock and onSurfaceVariant when not.
                    val priceColor = when {
                        hasImage -> androidx.compose.ui.graphics.Color.White
                        else -> if (inStock) MaterialTheme.colorScheme.onSurface
                                else MaterialTheme.colorScheme.onSurfaceVariant
                    }
                    Text(
                        text       = priceLabel,
                        style      = MaterialTheme.typography.bodyLarge,
                        fontWeight = FontWeight.SemiBold,
                        color      = priceColor
                    )
                }

            }
        }
    }
}

@Preview(showBackground = true, backgroundColor = 0xFFF5F5F5)
@Composable
private fun ProductCardInStockPreview() = WiPOSTheme {
    // Uses the default tracking-on and cartQty 0.0, so no cart badge is drawn. A balance of 48.0
    // keeps the card in stock.
    ProductCard(
        product = UiProduct(barcode = "1", displayName = "Nasi Lemak Ayam", price = 8.50, stockBalance = 48.0, unit = "pcs", category = "Food"),
        onClick = {},
    )
}

@Preview(showBackground = true, backgroundColor = 0xFFF5F5F5)
@Composable
private fun ProductCardBackorderPreview() = WiPOSTheme {
    // With tracking on by default, a balance of 0.0 makes inStock false unless stockUntracked
    // holds for this product. The card then takes the faded error tint, not the low-stock colour,
    // even though lowStockAlert is 5.
    ProductCard(
        product = UiProduct(barcode = "2", displayName = "Ayam Goreng", price = 12.00, stockBalance = 0.0, unit = "pcs", category = "Food", lowStockAlert = 5),
        onClick = {},
    )
}

@Preview(showBackground = true, backgroundColor = 0xFFF5F5F5)
@Composable
private fun ProductCardOutOfStockPreview() = WiPOSTheme {
    // ProductCard does not read backorderEnabled directly. The card's stock state here comes from
    // the 0.0 balance and the default tracking flag.
    ProductCard(
        product = UiProduct(barcode = "3", displayName = "Teh Tarik", price = 3.50, stockBalance = 0.0, unit = "cup", category = "Drink", backorderEnabled = false),
        onClick = {},
    )
}
