package com.syterix.wipos.ui.settings

import androidx.compose.runtime.MutableIntState

/** Writes the chosen tab index into the selected-tab state. */
internal class SelectedTabSetter(
    private val selectedTab: MutableIntState,
) : (Int) -> Unit {
    /**
     * Stores any Int without a range check; composables reading intValue recompose when it
     * changes.
     */
    override fun invoke(index: Int) { selectedTab.intValue = index }
}
