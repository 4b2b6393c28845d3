/*
 * Saturation slider callback: combines the new saturation with the hue and brightness in state and
 * sends them to applyHsv to refresh the shared color states.
 */
package com.syterix.wipos.ui.others

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

internal class CustomizeSaturationChange(
    private val hueState: MutableFloatState,
    private val valueState: MutableFloatState,
    private val saturationState: MutableFloatState,
    private val selectedState: MutableState<Color?>,
    private val hexTextState: MutableState<String>
) : (Float) -> Unit {
    override fun invoke(saturation: Float) {
        // Hue and brightness are read when invoked, so they match the latest slider positions.
        applyHsv(
            hueState,
            saturationState,
            valueState,
            selectedState,
            hexTextState,
            hueValue(hueState),
            saturation,
            brightnessValue(valueState)
        )
    }
}
