/*
 * Renders the paper-width picker as a two-option list, 58mm or 80mm, marking draft.paperWidth as
 * selected. Each pick goes to onChange as a copy of draft with only the width replaced.
 */
package com.syterix.wipos.ui.settings

import androidx.compose.runtime.Composable
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.ui.components.ChoiceItemList

internal class PaperWidthChoice(
    private val draft: AppSettings,
    private val onChange: (AppSettings) -> kotlin.Unit
) : (@Composable () -> kotlin.Unit) {
    @Composable
    override fun invoke() {
        ChoiceItemList(
            items = listOf("58mm", "80mm"),
            selected = draft.paperWidth,
            onSelected = PaperWidthSelected(onChange, draft),
            labelFor = PaperWidthLabel
        )
    }
}
