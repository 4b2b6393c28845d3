/*
 * Stores any tab index exactly as given, without range checks, into the shared MutableIntState.
 */
package com.syterix.wipos.ui.settings

import androidx.compose.runtime.MutableIntState

internal class SettingsScreenTabSelected(private val selectedTab: MutableIntState) : (
    Int
) -> Unit {
    override fun invoke(tab: Int) {
        selectedTab.intValue = tab
    }
}
