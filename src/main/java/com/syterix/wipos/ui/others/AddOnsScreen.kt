/*
 * Runs the add-ons store. On entry it fetches the cloud add-on plans once and provides them
 * through LocalAddonPlans, so every card below can price itself. Tabs and a horizontal pager share
 * one pager state: a tab tap scrolls the pager, and the current page selects the tab. Subscribing
 * first records the add-on's key in loadingKey, which disables the purchase buttons, then hands
 * the key, business, seat count and snackbar to addOnsSubscribe on the screen's coroutine scope.
 */
package com.syterix.wipos.ui.others

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.supabase.fetchAddonPlans
import com.syterix.wipos.ui.components.MinimalHeader
import kotlinx.coroutines.launch

/**
 * The add-ons store: pages of add-on cards (priced from the cloud's add-on plans) and the Business
 * Hub with its seat count. A card opens its mode, or its locked callback; the hub subscribes
 * through a checkout in the browser.
 */
@Composable
fun AddOnsScreen(
    businessId: String,
    isPremium: Boolean,
    onBack: () -> Unit,
    kioskEnabled: Boolean,
    onKioskCard: () -> Unit,
    onKioskLocked: () -> Unit,
    fnbEnabled: Boolean,
    onFnbCard: () -> Unit,
    onFnbLocked: () -> Unit,
    customerEnabled: Boolean,
    onCustomerCard: () -> Unit,
    odsEnabled: Boolean,
    onOdsCard: () -> Unit,
    serviceEnabled: Boolean,
    hubEnabled: Boolean,
    seatCount: Int,
    posOnlyDevice: Boolean,
    onServiceLocked: () -> Unit = {},
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    // Holds the key of the add-on whose purchase is in progress, or null when none is. The cards
    // read it to disable and show a spinner.
    val loadingKey = remember { mutableStateOf<String?>(null) }
    val showHubDetail = remember { mutableStateOf(false) }
    val plans = remember { mutableStateOf<Map<String, SupabaseAuth.RemoteAddonPlan>>(emptyMap()) }
    // Runs once per entry to this screen. associateBy keeps the last plan when two share a key. On
    // an error the map stays empty, the cards keep their local prices, and the message shows in a
    // snackbar.
    LaunchedEffect(Unit) {
        when (val r = SupabaseAuth.fetchAddonPlans()) {
            is SupabaseAuth.FetchAddonPlansResult.Success -> plans.value = r.addons.associateBy { it.key }
            is SupabaseAuth.FetchAddonPlansResult.Error -> snackbar.showSnackbar(r.message)
        }
    }
    // A POS-only device runs neither kiosk nor F&B, so their page is left out.
    val titles = listOfNotNull("Modes".takeUnless { posOnlyDevice }, "Features", "Multi-device")
    // The titles and pages must stay in the same order and drop the same entry. On a POS-only
    // device both lose their first item, giving two pages, "Features" and "Multi-device".
    val pages = listOfNotNull(
        listOf(AddonInfo.KIOSK, AddonInfo.FNB).takeUnless { posOnlyDevice },
        listOf(AddonInfo.ODS, AddonInfo.SERVICE, AddonInfo.CUSTOMER),
        listOf(AddonInfo.HUB),
    )
    // The page count is read from pages.size, so it follows the two- or three-page list above.
    val pagerState = rememberPagerState { pages.size }
    val scrollTo = AddOnsPageScrollHandler(scope, pagerState)
    // All add-on flags, callbacks and hub state are gathered once here. Each page then renders
    // through content(this, page) inside the pager.
    val content = AddOnsPageContent(
        pages, kioskEnabled, fnbEnabled, customerEnabled, hubEnabled, odsEnabled, serviceEnabled,
        onOpenKiosk = onKioskCard, onOpenFnb = onFnbCard, onKioskRequiresPremium = onKioskLocked,
        onFnbRequiresPremium = onFnbLocked, onOdsRequiresPremium = onOdsCard, onCustomerRequiresPremium = onCustomerCard,
        onServiceRequiresPremium = onServiceLocked, isPremium = isPremium, hubSeats = seatCount,
        isSatellite = SupabaseAuth.isSatellite, loadingKey = loadingKey, showHubDetail = showHubDetail,
        subscribe = { key, seats ->
            loadingKey.value = key
            scope.launch { addOnsSubscribe(key, businessId, seats, context, snackbar, loadingKey) }
        },
    )
    Scaffold(topBar = { MinimalHeader(onBack) }, snackbarHost = { SnackbarHost(snackbar) }) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            TabRow(selectedTabIndex = pagerState.currentPage) {
                // A tab tap scrolls the pager through scrollTo. The selected tab follows
                // pagerState.currentPage, so swiping also moves the selection.
                titles.forEachIndexed { i, t -> Tab(selected = pagerState.currentPage == i, onClick = { scrollTo(i) }, text = { Text(t) }) }
            }
            // Because the provider wraps the pager, the cards recompose with cloud prices as soon
            // as the fetch fills plans.
            CompositionLocalProvider(LocalAddonPlans provides plans.value) {
                HorizontalPager(pagerState, Modifier.fillMaxSize().padding(12.dp)) { page -> content(this, page) }
            }
        }
    }
}
