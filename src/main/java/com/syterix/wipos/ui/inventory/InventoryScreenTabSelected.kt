/*
 * Handles a tab click. For the navigating tabs, selectedTab keeps its previous value. Every other
 * index, including any above 4, is written into the caller's state.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

// Tabs 2-4 navigate to standalone screens; any other tab is selected in place.
internal fun InventoryScreenTabSelected(
    index: Int,
    onNavigateToGlobalModifiers: () -> Unit,
    onNavigateToAdditionalCharges: () -> Unit,
    onNavigateToPackages: () -> Unit,
    selectedTabState: MutableIntState,
) {
    var selectedTab by selectedTabState
    // Example: index 3 calls onNavigateToAdditionalCharges and leaves selectedTab at, say, 0,
    // while index 1 sets selectedTab to 1.
    when (index) {
                                2 -> onNavigateToGlobalModifiers()
                                3 -> onNavigateToAdditionalCharges()
                                4 -> onNavigateToPackages()
                                else -> selectedTab = index
                            }
}
