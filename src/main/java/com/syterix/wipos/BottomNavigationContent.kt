/*
 * Draws the app's bottom navigation: a divider, a four-item NavigationBar for checkout,
 * transactions, customers and others, and a red banner under it on rolling builds. Each item is
 * marked selected when the shared currentScreen holder equals its AppScreen. Each item gets a
 * click handler object built from the shared state holders it needs. The checkout and transactions
 * handlers also get the pending target, module name and permission holders. BottomNavItem turns
 * the width and orientation flags into the Material label behaviour.
 */
package com.syterix.wipos

import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.foundation.layout.RowScope
import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.syterix.wipos.db.entities.Employee
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.model.LicenseState
import com.syterix.wipos.model.Permission
import com.syterix.wipos.viewmodel.EmployeeAuth

// ── Bottom nav ────────────────────────────────────────────────────────────────

@Composable
internal fun BoxWithConstraintsScope.BottomNavigationContent(
    currentScreen: MutableState<AppScreen>,
    employees: State<List<Employee>>,
    settingsForAuth: State<AppSettings>,
    pendingTarget: MutableState<AppScreen?>,
    pendingModuleName: MutableState<String?>,
    pendingPermissions: MutableState<Set<Permission>?>,
    context: MainActivity,
    licenseState: State<LicenseState?>,
    lastAuth: MutableState<EmployeeAuth?>,
) {
    // Show labels once the available width reaches the tablet breakpoint.
    val showLabel = maxWidth >= BOTTOM_NAV_TABLET_BREAKPOINT
    // Read from LocalConfiguration, so the bar recomposes when the device rotates; BottomNavItem
    // combines this with showLabel.
    val isPortrait = LocalConfiguration.current.orientation ==
        Configuration.ORIENTATION_PORTRAIT
    // The Column stacks the divider, the bar and the optional banner from top to bottom, so the
    // banner sits below the navigation items.
    Column {
        HorizontalDivider(color = MaterialTheme.colorScheme.outline)
        NavigationBar {
            // An item shows as selected only while currentScreen.value holds its AppScreen;
            // changing that value elsewhere moves the highlight.
            BottomNavItem(
                selected    = currentScreen.value == AppScreen.CHECKOUT,
                onClick     = remember(currentScreen, employees, settingsForAuth) {
                    // remember keeps one handler across recompositions and rebuilds it only when
                    // currentScreen, employees or settingsForAuth is a different holder object.
                    // Keys compare the holders themselves, not their current values.
                    NavigateToCheckoutClick(
                        employees,
                        settingsForAuth,
                        currentScreen,
                        pendingTarget,
                        pendingModuleName,
                        pendingPermissions,
                    )
                },
                icon        = Icons.Default.ShoppingCart,
                label       = stringResource(R.string.nav_checkout),
                showLabel   = showLabel,
                isPortrait  = isPortrait,
            )
            // This handler is built inline without remember, so a new instance is created on every
            // recomposition of this content.
            BottomNavItem(
                selected    = currentScreen.value == AppScreen.TRANSACTIONS,
                onClick     = NavigateToTransactionsClick(
                    context,
                    licenseState,
                    currentScreen,
                    employees,
                    lastAuth,
                    pendingTarget,
                    pendingModuleName,
                    pendingPermissions,
                ),
                icon        = Icons.Default.Receipt,
                label       = stringResource(R.string.nav_transactions),
                showLabel   = showLabel,
                isPortrait  = isPortrait,
            )
            BottomNavItem(
                selected    = currentScreen.value == AppScreen.CUSTOMERS,
                onClick     = remember(currentScreen) {
                    // Keyed only on currentScreen, since that holder is the only one this handler
                    // receives.
                    ShowCustomersClick(currentScreen)
                },
                icon        = Icons.Default.People,
                label       = stringResource(R.string.nav_customers),
                showLabel   = showLabel,
                isPortrait  = isPortrait,
            )
            BottomNavItem(
                selected    = currentScreen.value == AppScreen.OTHERS,
                onClick     = remember(currentScreen) {
                    // Same pattern as the customers item: one remembered handler per currentScreen
                    // holder.
                    ShowOthersClick(currentScreen)
                },
                icon        = Icons.Default.MoreHoriz,
                label       = stringResource(R.string.nav_others),
                showLabel   = showLabel,
                isPortrait  = isPortrait,
            )
        }
        // IS_ROLLING_BUILD is a BuildConfig constant fixed at build time, so the banner is on or
        // off for the whole build.
        if (BuildConfig.IS_ROLLING_BUILD) {
            // A full-width strip with a hard-coded label, outside string resources, so it is never
            // translated.
            Text(
                "DEVELOPER BUILD",
                modifier = Modifier.fillMaxWidth().background(Color(0xFFB00020)).padding(vertical = 2.dp),
                color = Color.White,
                style = MaterialTheme.typography.labelSmall,
                textAlign = TextAlign.Center,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/** Labels show from this width on (tablets); phones get icons only. */
internal val BOTTOM_NAV_TABLET_BREAKPOINT = 600.dp

/**
 * The RowScope receiver lets this be called only inside NavigationBar's row, where
 * NavigationBarItem must be placed.
 */
@Composable
private fun RowScope.BottomNavItem(
    selected: Boolean,
    onClick: () -> Unit,
    icon: ImageVector,
    label: String,
    showLabel: Boolean,
    isPortrait: Boolean,
) {
    // The label also serves as the icon's contentDescription, so icon-only items still have an
    // accessible name. Example: at 500dp wide in portrait, showLabel is false but isPortrait is
    // true, so every label shows. At the same width in landscape, both flags are false and
    // alwaysShowLabel is false.
    NavigationBarItem(
        selected = selected,
        onClick = onClick,
        icon = { Icon(icon, contentDescription = label) },
        label = { Text(label) },
        // Phones in landscape are short on height: only the selected item keeps its label there.
        alwaysShowLabel = showLabel || isPortrait,
    )
}
