/*
 * Save button action: reports the selected color and theme mode to onSave, then navigates back.
 */
package com.syterix.wipos.ui.others

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

internal class CustomizeSaveAction(
    private val onSave: (Int, String) -> Unit,
    private val onNavigateBack: () -> Unit,
    private val selectedState: MutableState<Color?>,
    private val themeModeState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        val selected = selectedColor(selectedState)
        // With no color selected, 0 is passed as the ARGB value; saving runs before navigation.
        onSave(selected?.toArgb() ?: 0, themeMode(themeModeState))
        onNavigateBack()
    }
}
