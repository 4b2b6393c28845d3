/*
 * Renders one page of a horizontally paged add-on screen as a grid of cards. The constructor
 * captures each add-on's enabled flag, its open callbacks and its premium-required callbacks. The
 * composable invoke takes a page index and looks up that page's add-on list in pages. Each
 * AddonInfo entry becomes one grid item wired to its own flag and callbacks. The hub entry also
 * reads the shared loadingKey and showHubDetail states, writes showHubDetail back, and sends its
 * seat count to subscribe.
 */
package com.syterix.wipos.ui.others

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The MutableState fields belong to the caller and are shared with it, so the caller sees the hub
 * section's expand toggle, and any loadingKey change the caller makes is reflected here.
 */
internal class AddOnsPageContent(
    private val pages: List<List<AddonInfo>>,
    private val kioskEnabled: Boolean,
    private val fnbEnabled: Boolean,
    private val customerEnabled: Boolean,
    private val hubEnabled: Boolean,
    private val odsEnabled: Boolean,
    private val serviceEnabled: Boolean,
    private val onOpenKiosk: () -> Unit,
    private val onOpenFnb: () -> Unit,
    private val onKioskRequiresPremium: () -> Unit,
    private val onFnbRequiresPremium: () -> Unit,
    private val onOdsRequiresPremium: () -> Unit,
    private val onCustomerRequiresPremium: () -> Unit,
    private val onServiceRequiresPremium: () -> Unit,
    private val isPremium: Boolean,
    private val hubSeats: Int,
    private val isSatellite: Boolean,
    private val loadingKey: MutableState<String?>,
    private val showHubDetail: MutableState<Boolean>,
    private val subscribe: (String, Int) -> Unit
) {
    /**
     * page must lie in 0 until pages.size, because pages[page] throws IndexOutOfBoundsException
     * otherwise.
     */
    @Composable
    operator fun invoke(pagerScope: PagerScope, page: Int) {
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            // Three columns at or above the tablet breakpoint, one otherwise.
            val isTablet = maxWidth >= ADDONS_TABLET_BREAKPOINT
            // This same flag also sets the hub item's span, so the column count and the hub's
            // full-row span always stay in step.
            val columns = if (isTablet) 3 else 1
            LazyVerticalGrid(
                columns = GridCells.Fixed(columns),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(4.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // Cards appear in the order of the page's list. An empty page gives an empty grid,
                // and a repeated entry gives a repeated card.
                pages[page].forEach { addon ->
                    when (addon) {
                        // Only the kiosk and FnB cards get an open callback as well as a locked
                        // callback. The other cards get only the premium-required callback.
                        AddonInfo.KIOSK -> item {
                            KioskCard(
                                kiosk = kioskEnabled,
                                onOpen = onOpenKiosk,
                                onLocked = onKioskRequiresPremium,
                            )
                        }
                        AddonInfo.FNB -> item {
                            FnbCard(
                                fnb = fnbEnabled,
                                onOpen = onOpenFnb,
                                onLocked = onFnbRequiresPremium,
                            )
                        }
                        AddonInfo.ODS -> item {
                            OdsCard(odsEnabled = odsEnabled, onLocked = onOdsRequiresPremium)
                        }
                        AddonInfo.SERVICE -> item {
                            ServiceCard(serviceEnabled = serviceEnabled, onLocked = onServiceRequiresPremium)
                        }
                        AddonInfo.CUSTOMER -> item {
                            CustomerCard(
                                customerEnabled = customerEnabled,
                                onLocked = onCustomerRequiresPremium,
                            )
                        }
                        // The hub spans all columns: 3 cells on a tablet and 1 otherwise. This
                        // keeps it on a row of its own, below or between the smaller cards.
                        AddonInfo.HUB -> item(
                            span = if (isTablet) { { GridItemSpan(3) } } else { { GridItemSpan(1) } }
                        ) {
                            // Reading loadingKey.value and showHubDetail.value here makes this
                            // section recompose when either state changes. The subscribe call
                            // always passes the fixed key business_hub along with the seat count
                            // the section reports.
                            HubSubscriptionSection(
                                hubEnabled = hubEnabled,
                                isPremium = isPremium,
                                hubSeats = hubSeats,
                                isSatellite = isSatellite,
                                loadingKey = loadingKey.value,
                                expanded = showHubDetail.value,
                                onToggleExpanded = { showHubDetail.value = !showHubDetail.value },
                                onSubscribe = { seats -> subscribe("business_hub", seats) },
                            )
                        }
                    }
                }
            }
        }
    }
}
