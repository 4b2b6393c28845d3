/*
 * A callback object that passes each chosen mode string unchanged to setThemeMode on the held
 * state.
 */
package com.syterix.wipos.ui.others

import androidx.compose.runtime.MutableState

internal class ThemeModeChanged(
    private val themeMode: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        setThemeMode(themeMode, it)
    }
}
