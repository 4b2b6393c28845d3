/*
 * Applies a fixed preset color by converting it to HSV and passing the components, with the shared
 * editor states, to applyHsv.
 */
package com.syterix.wipos.ui.others

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

internal class CustomizePresetApplyAction(
    private val preset: Color,
    private val hueState: MutableFloatState,
    private val saturationState: MutableFloatState,
    private val valueState: MutableFloatState,
    private val selectedState: MutableState<Color?>,
    private val hexTextState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // toHsv yields hue, saturation and value at indices 0, 1 and 2.
        val hsv = preset.toHsv(); applyHsv(
        hueState,
        saturationState,
        valueState,
        selectedState,
        hexTextState,
        hsv[0],
        hsv[1],
        hsv[2]
        )
    }
}
