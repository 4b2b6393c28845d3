/*
 * Handles typed hex color text: the raw input is always stored, and only a valid six-digit hex
 * string moves the HSV sliders and the selected color through applyHsv.
 */
package com.syterix.wipos.ui.others

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

internal class CustomizeHexInput(
    private val hexTextState: MutableState<String>,
    private val hueState: MutableFloatState,
    private val saturationState: MutableFloatState,
    private val valueState: MutableFloatState,
    private val selectedState: MutableState<Color?>
) : (String) -> Unit {
    override fun invoke(input: String) {
        setHexText(hexTextState, input)
        // The leading '#' is optional; any other length, such as the shorthand "abc" or a partial
        // "1a2b", leaves the color untouched while the text still updates.
        val hex = input.removePrefix("#"); if (hex.length == 6) {
            // Accepts 0-9 and a-f in either case, so "#1A2b3C" passes.
            if (hex.all { it.isDigit() || (it.lowercaseChar() in 'a'..'f') }) {
                // Prefix a fully opaque alpha channel before parsing as ARGB
                val color = Color(("FF$hex").toLong(16).toInt()); val hsv = color.toHsv(); applyHsv(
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
    }
}
