/*
 * Turns a stored mode into its label; unrecognised values read System default.
 */
package com.syterix.wipos.ui.others

internal val ThemeModeLabel: (String) -> String = {
    when (it) {
        "LIGHT" -> "Light"
        "DARK" -> "Dark"
        else -> "System default"
    }
}
