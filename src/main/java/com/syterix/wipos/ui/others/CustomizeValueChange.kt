/*
 * Brightness slider callback: pairs the new value with the stored hue and saturation and sends all
 * three to applyHsv, updating the shared color and hex states.
 */
package com.syterix.wipos.ui.others

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

internal class CustomizeValueChange(
    private val hueState: MutableFloatState,
    private val saturationState: MutableFloatState,
    private val valueState: MutableFloatState,
    private val selectedState: MutableState<Color?>,
    private val hexTextState: MutableState<String>
) : (Float) -> Unit {
    override fun invoke(value: Float) {
        // Hue and saturation are taken from state at call time.
        applyHsv(
            hueState,
            saturationState,
            valueState,
            selectedState,
            hexTextState,
            hueValue(hueState),
            saturationValue(saturationState),
            value
        )
    }
}
