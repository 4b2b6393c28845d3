/*
 * Lists three theme modes with ChoiceItemList, marking the one getThemeMode reads from the shared
 * state. Picks are routed through ThemeModeChanged back into that same state, and ThemeModeLabel
 * supplies the display text.
 */
package com.syterix.wipos.ui.others

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.syterix.wipos.ui.components.ChoiceItemList

internal class ThemeModeChoices(
    private val themeMode: MutableState<String>
) {
    @Composable
    fun ColumnScope.Content() {
        // These raw strings are both the stored values and the keys ThemeModeLabel maps to labels.
        val options = listOf(
            "SYSTEM",
            "LIGHT",
            "DARK"
        )
        ChoiceItemList(
            items = options,
            selected = getThemeMode(themeMode),
            onSelected = remember { ThemeModeChanged(themeMode) },
            labelFor = ThemeModeLabel,
            modifier = Modifier.Companion.padding(horizontal = 16.dp)
        )
    }
}
