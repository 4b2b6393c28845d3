/*
 * Shows the self-service menu: categories become tabs, the chosen tab filters the products into a
 * tappable grid, and a tap reports the product with quantity 1 through onAddProduct. Every cart
 * figure arrives already computed and goes straight to KioskCartPanel along with the cart
 * callbacks, so this screen keeps no cart state. Its only state is the selected category. The
 * available width decides whether the menu and the cart sit side by side or one above the other.
 */
package com.syterix.wipos.ui.kiosk

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.syterix.wipos.model.CartItem
import com.syterix.wipos.model.UiCategory
import com.syterix.wipos.model.UiProduct
import com.syterix.wipos.model.stockUntracked
import com.syterix.wipos.ui.theme.statusCritical

/**
 * Browse-and-tap shopping: category tabs, the product grid and the cart beside it (below it on a
 * narrow screen). A product with no stock left and no backorder is shown sold out and cannot be
 * added, as a scanned one is refused.
 */
@Composable
fun KioskShoppingScreen(
    products: List<UiProduct>,
    categories: List<UiCategory>,
    cartItems: List<CartItem>,
    subtotal: Double,
    taxPercent: Double,
    taxAmount: Double,
    total: Double,
    cartCount: Int,
    onAddProduct: (UiProduct, Int) -> Unit,
    onIncrement: (String) -> Unit,
    onDecrement: (String) -> Unit,
    onRemoveItem: (String) -> Unit,
    onClearCart: () -> Unit,
    onCheckout: () -> Unit,
    onStartOver: () -> Unit,
) {
    // Null shows every category.
    var selectedCategory by remember { mutableStateOf<String?>(null) }
    // The leading null is the "All" tab, so tab i+1 is category i. If two categories share a name,
    // indexOf finds only the first of them.
    val tabs = listOf<String?>(null) + categories.map { it.name }
    // Recomputed on each recomposition from the current products and tab. A product whose category
    // matches no tab appears only under "All".
    val shown = products.filter { selectedCategory == null || it.category == selectedCategory }

    BoxWithConstraints(Modifier.fillMaxSize()) {
        // For example, 800dp puts the menu and cart side by side at 62/38, and 400dp stacks them
        // at 55/45. The threshold is inclusive, so exactly 700dp counts as wide.
        val wide = maxWidth >= 700.dp
        // Menu and cart are composable lambdas that take a Modifier, so the same content can be
        // placed with the weights of either layout below.
        val menu = @Composable { modifier: Modifier ->
            Column(modifier) {
                Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("Menu", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.ExtraBold, modifier = Modifier.weight(1f))
                    TextButton(onClick = onStartOver) { Text("Start over") }
                }
                // indexOf gives -1 when the selected name is no longer among the tabs, and
                // coerceAtLeast(0) then moves the indicator to "All" so the index stays in range.
                ScrollableTabRow(selectedTabIndex = tabs.indexOf(selectedCategory).coerceAtLeast(0), edgePadding = 8.dp) {
                    tabs.forEach { cat ->
                        Tab(selected = cat == selectedCategory, onClick = { selectedCategory = cat }, text = { Text(cat ?: "All") })
                    }
                }
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(150.dp),
                    contentPadding = PaddingValues(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    modifier = Modifier.weight(1f),
                ) {
                    // The barcode is the lazy-grid key, so it must be unique among the shown
                    // products: Compose rejects duplicate keys. It also lets item state follow a
                    // product when the list reorders.
                    items(shown, key = { it.barcode }) { product ->
                        val soldOut = !product.stockUntracked && !product.backorderEnabled && product.stockBalance <= 0.0
                        // Disabling the card blocks the tap, and the 0.45 alpha dims it so it
                        // still shows without being clickable.
                        Card(
                            onClick = { onAddProduct(product, 1) },
                            enabled = !soldOut,
                            modifier = Modifier.alpha(if (soldOut) 0.45f else 1f),
                            elevation = CardDefaults.cardElevation(2.dp),
                        ) {
                            Column(Modifier.fillMaxWidth().padding(14.dp)) {
                                Text(product.displayName, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                                Text("RM %.2f".format(product.price), color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold)
                                if (soldOut) Text("Sold out", color = statusCritical, style = MaterialTheme.typography.labelMedium)
                            }
                        }
                    }
                }
            }
        }
        // The empty-cart hint passed here is specific to this tap-to-add screen. The cart's
        // contents and totals are only displayed from the parameters.
        val cart = @Composable { modifier: Modifier ->
            KioskCartPanel(
                cartItems, subtotal, taxPercent, taxAmount, total, cartCount, "Tap a product to add it",
                onIncrement, onDecrement, onRemoveItem, onClearCart, onCheckout, modifier,
            )
        }
        // Each branch calls both lambdas, so the menu and cart are composed once in either layout.
        // Their weights (0.62/0.38 and 0.55/0.45) each sum to 1.
        if (wide) {
            Row(Modifier.fillMaxSize()) {
                menu(Modifier.weight(0.62f).fillMaxHeight())
                cart(Modifier.weight(0.38f).fillMaxHeight())
            }
        } else {
            Column(Modifier.fillMaxSize()) {
                menu(Modifier.weight(0.55f))
                cart(Modifier.weight(0.45f))
            }
        }
    }
}
