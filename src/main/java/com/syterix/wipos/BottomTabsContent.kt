package com.syterix.wipos

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Draws the given content only while the current screen is one of the bottom tabs.
@Composable
fun BottomTabsContent(
    currentScreen: MutableState<AppScreen>,
    content: @Composable BoxWithConstraintsScope.() -> Unit,
) {
    // When the screen is not a bottom tab, nothing is composed here, so the content leaves
    // composition entirely.
    if (BOTTOM_TABS.contains(currentScreen.value)) {
        BoxWithConstraints(content = content)
    }
}

/** The screens the bottom bar switches between. */
val BOTTOM_TABS = setOf(AppScreen.CHECKOUT, AppScreen.TRANSACTIONS, AppScreen.CUSTOMERS, AppScreen.OTHERS)
