/*
 * Thin getters and setters over Compose state holders, plus applyHsv, which writes the hue,
 * saturation and brightness sliders, the selected colour and its hex text in one call so they
 * change together. Several accessors read the same kind of holder under different names, for
 * example getSelected and selectedColor, and getThemeMode and themeMode.
 */
package com.syterix.wipos.ui.others

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.syterix.wipos.supabase.SupabaseAuth

// Reads and writes of the state the Customize* and Hub* handlers share with their screens.

internal fun setHexText(state: MutableState<String>, value: String) { state.value = value }
internal fun getHexText(state: MutableState<String>): String = state.value
internal fun setSelected(state: MutableState<Color?>, value: Color?) { state.value = value }
internal fun getSelected(state: MutableState<Color?>): Color? = state.value
internal fun selectedColor(state: MutableState<Color?>): Color? = state.value
internal fun setThemeMode(state: MutableState<String>, value: String) { state.value = value }
internal fun getThemeMode(state: MutableState<String>): String = state.value
internal fun themeMode(state: MutableState<String>): String = state.value
internal fun hueValue(state: MutableFloatState): Float = state.floatValue
internal fun saturationValue(state: MutableFloatState): Float = state.floatValue
internal fun brightnessValue(state: MutableFloatState): Float = state.floatValue
internal fun setShowConfirmMain(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setJustPaired(state: MutableState<String?>, value: String?) { state.value = value }
internal fun setRole(state: MutableState<SupabaseAuth.DeviceRole>, value: SupabaseAuth.DeviceRole) { state.value = value }
internal fun role(state: MutableState<SupabaseAuth.DeviceRole>): SupabaseAuth.DeviceRole = state.value
internal fun setName(state: MutableState<String>, value: String) { state.value = value }

/** CustomizeScreen's applyHsv over state holders: sliders, selected colour and hex text in step. */
internal fun applyHsv(
    hue: MutableFloatState, saturation: MutableFloatState, value: MutableFloatState,
    selected: MutableState<Color?>, hexText: MutableState<String>, h: Float, s: Float, v: Float,
) {
    // The saturation slider is stored capped at MAX_SATURATION. Hue and brightness are stored as
    // given.
    hue.floatValue = h; saturation.floatValue = s.coerceAtMost(MAX_SATURATION); value.floatValue = v
    val c = hsvColor(h, s, v)
    selected.value = c
    // toArgb packs alpha in the top byte, and masking with 0xFFFFFF keeps only red, green and
    // blue. padStart restores leading zeros: pure blue gives "ff", which becomes "#0000FF".
    hexText.value = "#${(c.toArgb() and 0xFFFFFF).toString(16).uppercase().padStart(6, '0')}"
}
