/*
 * Hue slider callback: keeps the saturation and brightness held in state and passes all three to
 * applyHsv, which refreshes the shared color states.
 */
package com.syterix.wipos.ui.others

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

internal class CustomizeHueChange(
    private val saturationState: MutableFloatState,
    private val valueState: MutableFloatState,
    private val hueState: MutableFloatState,
    private val selectedState: MutableState<Color?>,
    private val hexTextState: MutableState<String>
) : (Float) -> Unit {
    /**
     * Only hue comes from the slider; the other two components are read at call time.
     */
    override fun invoke(hue: Float) {
        applyHsv(
            hueState,
            saturationState,
            valueState,
            selectedState,
            hexTextState,
            hue,
            saturationValue(saturationState),
            brightnessValue(valueState)
        )
    }
}
