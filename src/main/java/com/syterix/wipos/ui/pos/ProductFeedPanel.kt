/*
 * Renders the point-of-sale product browser: a header with an optional back button, a device-role
 * badge, a sync or cloud-link status and a grid/list switch, then a search field, an optional
 * Products/Packages tab row, a category picker, and the filtered products or packages as a grid or
 * a list. ProductFeedPanel keeps no state of its own beyond whether the category dropdown is open.
 * Search text, selected category, view mode and tab all come in as parameters, and every change
 * goes out through a callback, so the caller must pass the new value back before anything on
 * screen changes. The private composables below are pieces that ProductFeedPanel alone assembles,
 * and cart quantities reach each product through its barcode.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ViewList
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.VerticalDivider
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.syterix.wipos.model.UiPackage
import com.syterix.wipos.model.UiProduct
import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.sync.PosSyncInfo
import com.syterix.wipos.ui.theme.statusCritical
import com.syterix.wipos.ui.theme.statusGood
import com.syterix.wipos.ui.theme.statusWarning
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// ── Categories ────────────────────────────────────────────────────────────────

const val ALL_CATEGORIES = "All"

/**
 * Products with a blank category are shown and picked under this label. The value passed to
 * onCategorySelected stays the raw blank string, so selection matching still compares against the
 * product's own category field.
 */
private fun categoryLabel(cat: String): String =
    cat.ifBlank { "Uncategorized" }

// ── ProductFeedPanel ──────────────────────────────────────────────────────────

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProductFeedPanel(
    products: List<UiProduct>,
    onProductClick: (UiProduct) -> Unit,
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    selectedCat: String,
    onCategorySelected: (String) -> Unit,
    useDropdownCategory: Boolean = false,
    isGridView: Boolean,
    onIsGridViewChange: (Boolean) -> Unit,
    cartQtyMap: Map<String, Double> = emptyMap(),
    syncInfo: PosSyncInfo = PosSyncInfo(),
    onSyncClick: () -> Unit = {},
    checkoutLink: CheckoutLinkStatus? = null,
    /** When non-null, a navigate-back button is shown in the header row. */
    onNavigateBack: (() -> Unit)? = null,
    /** Passed through to the product grid and list items. */
    stockTrackingEnabled: Boolean = true,
    packages: List<UiPackage> = emptyList(),
    onPackageClick: (UiPackage) -> Unit = {},
    feedTab: ProductFeedTab = ProductFeedTab.PRODUCTS,
    onFeedTabChange: (ProductFeedTab) -> Unit = {},
    modifier: Modifier = Modifier
) {
    // The list holds the categories that products actually carry, distinct and sorted, after
    // ALL_CATEGORIES, so a picked category can be left again. It is rebuilt only when the products
    // list changes.
    val categories = remember(products) { listOf(ALL_CATEGORIES) + (products.map { it.category }.distinct().sorted() - ALL_CATEGORIES) }
    // Recomputed only when one of its three keys changes. A product passes if the category is
    // ALL_CATEGORIES or equals its own category, and if the query is blank or is found anywhere in
    // displayName ignoring case. For example, "cola" matches "Coca-Cola". A product whose category
    // is literally "All" has no entry of its own in categories, so it only appears under
    // ALL_CATEGORIES.
    val displayed = remember(products, searchQuery, selectedCat) {
        products
            .filter { selectedCat == ALL_CATEGORIES || it.category == selectedCat }
            .filter { searchQuery.isBlank() || it.displayName.contains(searchQuery, ignoreCase = true) }
    }
    // Packages are narrowed by the search text alone; the selected category has no effect on them.
    val displayedPackages = remember(packages, searchQuery) {
        packages.filter { searchQuery.isBlank() || it.name.contains(searchQuery, ignoreCase = true) }
    }

    // The sections stack in a fixed order: header, search, tab row, dropdown, then the item area.
    // The item area's Row uses fillMaxSize, so it takes whatever height is left below the sections
    // above it.
    Column(modifier = modifier) {
        // Header row
        Surface(color = Color.Transparent) {
            // The end padding is larger than the start padding because the back button, when
            // shown, already carries its own touch padding on the left.
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(start = 4.dp, top = 6.dp, end = 16.dp, bottom = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The button calls onNavigateBack directly. The lambda is non-null inside this
                // branch.
                if (onNavigateBack != null) {
                    IconButton(onClick = onNavigateBack, modifier = Modifier.size(36.dp)) {
                        NavigateBackIcon()
                    }
                }
                Text("Product", modifier = Modifier.padding(start = 8.dp), style = MaterialTheme.typography.titleMedium)
                // The role is read from SupabaseAuth on each recomposition. The when covers all
                // three roles, and STANDALONE gives null, so only MAIN and SATELLITE devices get a
                // badge, the latter labelled "SUB".
                val roleLabel = when (SupabaseAuth.getDeviceRole()) {
                    SupabaseAuth.DeviceRole.MAIN -> "MAIN"
                    SupabaseAuth.DeviceRole.SATELLITE -> "SUB"
                    SupabaseAuth.DeviceRole.STANDALONE -> null
                }
                // The badge is an outlined, transparent chip that draws only a border and the
                // label.
                if (roleLabel != null) {
                    Surface(
                        modifier = Modifier.padding(start = 8.dp),
                        shape = RoundedCornerShape(6.dp),
                        color = Color.Transparent,
                        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline)
                    ) {
                        Text(
                            roleLabel,
                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
                // The weighted spacer takes all free width, which pushes the status indicator and
                // the grid/list switch to the end of the row.
                Spacer(Modifier.weight(1f))

                // Cloud-link status, when present, takes the place of the sync button.
                if (checkoutLink != null) {
                    // The dot and the label share one colour, chosen by the tone.
                    val linkColor = when (checkoutLink.tone) {
                        CheckoutLinkStatus.Tone.GOOD -> statusGood
                        CheckoutLinkStatus.Tone.BUSY -> statusWarning
                        CheckoutLinkStatus.Tone.BAD -> statusCritical
                    }
                    // The row is clickable only when onTap is set. Without it, no click handling
                    // or ripple is attached, and the status is display-only.
                    Row(
                        modifier = Modifier
                            .padding(end = 16.dp)
                            .then(
                                if (checkoutLink.onTap != null) Modifier.clickable(onClick = checkoutLink.onTap)
                                else Modifier
                            ),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // A 9dp filled circle serves as the status light.
                        Box(
                            Modifier
                                .size(9.dp)
                                .clip(CircleShape)
                                .background(linkColor)
                        )
                        Spacer(Modifier.width(6.dp))
                        Text(checkoutLink.label, color = linkColor, style = MaterialTheme.typography.labelSmall)
                    }
                } else {
                    // The checks run in priority order: an active sync beats an error, and an
                    // error beats a past success. Grey is used only when the device has never
                    // synced and nothing is in progress or failing.
                    val syncColor = when {
                        syncInfo.isSyncing -> MaterialTheme.colorScheme.primary
                        syncInfo.hasError -> MaterialTheme.colorScheme.error
                        syncInfo.lastSyncTime != null -> statusGood
                        else -> MaterialTheme.colorScheme.onSurfaceVariant
                    }
                    // This follows the same priority as syncColor, so the colour and the text
                    // always describe the same state.
                    val syncLabel = when {
                        syncInfo.isSyncing -> "Syncing…"
                        syncInfo.hasError -> "Error"
                        // lastSyncTime is treated as epoch milliseconds and printed as hour and
                        // minute in the device's default locale and time zone. For example, 13:05
                        // local time is shown as "13:05". The surrounding branch is reached only
                        // when lastSyncTime is non-null.
                        syncInfo.lastSyncTime != null -> {
                            val fmt = SimpleDateFormat("HH:mm", Locale.getDefault())
                            fmt.format(Date(syncInfo.lastSyncTime!!))
                        }
                        else -> "Sync"
                    }
                    Row(
                        modifier = Modifier.padding(end = 16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // While syncing, a small spinner replaces the button, so a second sync
                        // cannot be started from here until isSyncing clears.
                        if (syncInfo.isSyncing) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(14.dp),
                                color = syncColor,
                                strokeWidth = 2.dp
                            )
                        } else {
                            // The sync button appears in the error and idle states as well, so a
                            // failed sync can be retried from the same place.
                            IconButton(onClick = onSyncClick, modifier = Modifier.size(28.dp)) {
                                SyncIcon(syncColor)
                            }
                        }
                        Text(syncLabel, color = syncColor, style = MaterialTheme.typography.labelSmall)
                    }
                }

                // The switch always shows, whatever the tab. On the Packages tab, isGridView has
                // no effect, because packages are always laid out as a grid.
                SingleChoiceSegmentedButtonRow(modifier = Modifier.height(32.dp)) {
                    GridViewToggleContent(isGridView = isGridView, onIsGridViewChange = onIsGridViewChange)
                }
            }
        }

        // Search bar
        Surface(color = Color.Transparent) {
            // The field is fully controlled: each keystroke goes to onSearchQueryChange, and the
            // text only updates once the caller passes the new searchQuery back.
            TextField(
                value = searchQuery,
                onValueChange = onSearchQueryChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                placeholder = { Text("Search") },
                leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                trailingIcon = if (searchQuery.isNotEmpty()) {
                    { SearchClearIcon(onClick = { onSearchQueryChange("") }) }
                } else null,
                singleLine = true,
                shape = RoundedCornerShape(50.dp),
                colors = TextFieldDefaults.colors(
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                    disabledIndicatorColor = Color.Transparent
                )
            )
        }

        // The Products/Packages tab row is offered only when at least one package exists.
        if (packages.isNotEmpty()) {
            Surface(color = Color.Transparent) {
                SingleChoiceSegmentedButtonRow(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 6.dp)
                ) {
                    FeedTabContent(
                        feedTab = feedTab,
                        onFeedTabChange = onFeedTabChange
                    )
                }
            }
        }

        // Category dropdown
        if (feedTab == ProductFeedTab.PRODUCTS && useDropdownCategory) {
            // Only one category picker shows at a time. The dropdown appears in this mode and the
            // side menu in the other, and neither appears on the Packages tab.
            Surface(color = Color.Transparent) {
                // Whether the dropdown is open is the only state remembered inside this panel. It
                // lives inside this branch, so it is dropped whenever the dropdown leaves the
                // composition, for example on switching to the Packages tab.
                var expanded by remember { mutableStateOf(false) }
                // onExpandedChange flips the state when the anchor field is tapped. Closing after
                // a pick or an outside tap goes through onDismiss.
                ExposedDropdownMenuBox(
                    expanded = expanded,
                    onExpandedChange = { expanded = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 4.dp)
                ) {
                    CategoryDropdownContent(
                        selectedCat = selectedCat,
                        expanded = expanded,
                        onCategorySelected = onCategorySelected,
                        categories = categories,
                        onDismiss = { expanded = false }
                    )
                }
            }
        }

        // Product list + category stack
        HorizontalDivider()
        // Whichever of the three branches runs, its list takes weight(1f), so it fills the width
        // left over by the 160dp side menu and its divider, or the full width when the menu is not
        // shown.
        Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.Top) {
            // Category side menu
            if (feedTab == ProductFeedTab.PRODUCTS && !useDropdownCategory) {
                CategorySideMenu(
                    categories = categories,
                    selectedCat = selectedCat,
                    onCategorySelected = onCategorySelected,
                    modifier = Modifier
                        .width(160.dp)
                        .fillMaxHeight()
                )
                VerticalDivider()
            }
            // The Packages tab takes precedence over the grid/list choice.
            if (feedTab == ProductFeedTab.PACKAGES) {
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(minSize = 140.dp),
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                    contentPadding = PaddingValues(12.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Keys let the grid keep each item's state across filtering. Lazy lists reject
                    // duplicate keys, so every packageId in displayedPackages must be distinct.
                    items(displayedPackages, key = { it.packageId }) { pkg ->
                        PackageGridItem(pkg = pkg, onAdd = onPackageClick)
                    }
                }
            } else if (isGridView) {
                // Adaptive fits as many columns of at least 140dp as the width allows. For
                // example, at 600dp, the 12dp padding on each side leaves 576dp, and (576 + 10) /
                // (140 + 10) gives 3 columns.
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(minSize = 140.dp),
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                    contentPadding = PaddingValues(12.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Cart quantities are looked up inside ProductGridItem from the whole map. A
                    // product that is not in the cart gets 0.0.
                    items(displayed, key = { productKey(it) }) { product ->
                        ProductGridItem(product = product, onAdd = onProductClick, cartQtyMap = cartQtyMap, stockTrackingEnabled = stockTrackingEnabled)
                    }
                }
            } else {
                LazyColumn(Modifier
                    .weight(1f)
                    .fillMaxHeight()) {
                    // Same key as the grid, so the same rule applies: two displayed products with
                    // one barcode would give duplicate lazy keys.
                    items(displayed, key = { productKey(it) }) { product ->
                        ProductListItem(product = product, onClick = { onProductClick(product) }, cartQty = cartQtyMap[product.barcode] ?: 0.0, stockTrackingEnabled = stockTrackingEnabled)
                    }
                }
            }
        }
    }
}

// ── Category side menu ────────────────────────────────────────────────────────

@Composable
private fun CategorySideMenu(
    categories: List<String>,
    selectedCat: String,
    onCategorySelected: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // A fixed, scrollable column of chips, one per entry in categories, including ALL_CATEGORIES
    // first.
    Surface(modifier = modifier, color = Color.Transparent) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize(),
            contentPadding = PaddingValues(10.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Items have no explicit key, so they are tracked by position. A chip shows as
            // selected by exact string equality with selectedCat.
            items(categories) { cat ->
                val isSelected = selectedCat == cat
                CategoryMenuItem(
                    label = categoryLabel(cat),
                    selected = isSelected,
                    onClick = { onCategorySelected(cat) }
                )
            }
        }
    }
}

/**
 * A full-width chip for a single category. Long labels are cut to one line with an ellipsis, so
 * they fit within the side menu's 160dp.
 */
@Composable
private fun CategoryMenuItem(
    label: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    // The chip is filled when selected. Tapping an already selected chip still calls onClick with
    // the same category.
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = {
            Text(
                label,
                modifier = Modifier.fillMaxWidth(),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        },
        modifier = Modifier.fillMaxWidth()
    )
}

// ── Header, search and feed parts ─────────────────────────────────────────────

@Composable
private fun NavigateBackIcon() {
    // ArrowBack comes from the auto-mirrored set, so it points the other way in right-to-left
    // layouts.
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
}

/**
 * The icon takes the tint computed from the sync state, so it changes colour with syncLabel.
 */
@Composable
private fun SyncIcon(color: Color) {
    Icon(Icons.Filled.Sync, contentDescription = "Sync now", tint = color, modifier = Modifier.size(18.dp))
}

/**
 * Clearing sends an empty string through the same callback used for typing. Once the caller
 * applies it, the trailing icon disappears, because it exists only while searchQuery is non-empty.
 */
@Composable
private fun SearchClearIcon(onClick: () -> Unit) {
    IconButton(onClick = onClick) { Icon(Icons.Filled.Close, contentDescription = "Clear search") }
}

/** Grid / list switch of the header. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SingleChoiceSegmentedButtonRowScope.GridViewToggleContent(isGridView: Boolean, onIsGridViewChange: (Boolean) -> Unit) {
    // itemShape with index 0 of 2 rounds only the outer start corners. Together with index 1
    // below, the two buttons join into one pill. The empty icon slot hides the default checkmark
    // on the selected segment.
    SegmentedButton(
        selected = isGridView,
        onClick = { onIsGridViewChange(true) },
        shape = SegmentedButtonDefaults.itemShape(index = 0, count = 2),
        icon = {},
    ) { Icon(Icons.Filled.GridView, contentDescription = "Grid view", modifier = Modifier.size(16.dp)) }
    // This segment is selected exactly when the grid segment is not, so one of the two is always
    // marked.
    SegmentedButton(
        selected = !isGridView,
        onClick = { onIsGridViewChange(false) },
        shape = SegmentedButtonDefaults.itemShape(index = 1, count = 2),
        icon = {},
    ) { Icon(Icons.AutoMirrored.Filled.ViewList, contentDescription = "List view", modifier = Modifier.size(16.dp)) }
}

/** Products / Packages switch, shown once a package exists. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SingleChoiceSegmentedButtonRowScope.FeedTabContent(feedTab: ProductFeedTab, onFeedTabChange: (ProductFeedTab) -> Unit) {
    // One segment is built per enum entry, in declaration order, and the count for the shapes
    // comes from the entry total. Only PRODUCTS is labelled "Products"; every other entry gets
    // "Packages".
    ProductFeedTab.entries.forEachIndexed { index, tab ->
        SegmentedButton(
            selected = feedTab == tab,
            onClick = { onFeedTabChange(tab) },
            shape = SegmentedButtonDefaults.itemShape(index = index, count = ProductFeedTab.entries.size),
        ) { Text(if (tab == ProductFeedTab.PRODUCTS) "Products" else "Packages") }
    }
}

/** The phone layout's category picker; a pick or an outside tap closes it through [onDismiss]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ExposedDropdownMenuBoxScope.CategoryDropdownContent(
    selectedCat: String,
    expanded: Boolean,
    onCategorySelected: (String) -> Unit,
    categories: List<String>,
    onDismiss: () -> Unit,
) {
    // The field is read-only, so onValueChange is never called. It shows the current category
    // through categoryLabel, so a blank category reads "Uncategorized". With PrimaryNotEditable, a
    // tap on the field opens the menu instead of a keyboard.
    OutlinedTextField(
        value = categoryLabel(selectedCat),
        onValueChange = {},
        readOnly = true,
        singleLine = true,
        label = { Text("Category") },
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
        modifier = Modifier.fillMaxWidth().menuAnchor(MenuAnchorType.PrimaryNotEditable),
    )
    // onDismiss is what closes the menu, both on an outside tap and, below, after a pick.
    ExposedDropdownMenu(expanded = expanded, onDismissRequest = onDismiss) {
        // The pick is reported first and the menu is closed second. Every entry, including the one
        // already selected, triggers both calls.
        categories.forEach { cat ->
            DropdownMenuItem(text = { Text(categoryLabel(cat)) }, onClick = { onCategorySelected(cat); onDismiss() })
        }
    }
}

/**
 * This adapts PackageCard's no-argument click to onAdd by closing over the package.
 */
@Composable
private fun PackageGridItem(pkg: UiPackage, onAdd: (UiPackage) -> Unit) {
    PackageCard(pkg = pkg, onClick = { onAdd(pkg) })
}

/**
 * The product's barcode looks up its cart quantity, and a product that is not in the map is passed
 * as 0.0. The list layout above does the same lookup inline.
 */
@Composable
private fun ProductGridItem(product: UiProduct, onAdd: (UiProduct) -> Unit, cartQtyMap: Map<String, Double>, stockTrackingEnabled: Boolean) {
    ProductCard(product = product, onClick = { onAdd(product) }, cartQty = cartQtyMap[product.barcode] ?: 0.0, stockTrackingEnabled = stockTrackingEnabled)
}

/** Barcodes are unique among products, so they key the lazy items. */
private fun productKey(product: UiProduct): Any = product.barcode
