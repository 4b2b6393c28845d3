package com.syterix.wipos.ui.theme

import androidx.compose.ui.unit.dp

/**
 * Spacing scale used throughout the layout. Prefer these named values
 * over raw `.dp` literals so a layout stays consistent and can be retuned in one place.
 */
object Spacing {
    /**
     * Steps are multiples of 4dp; md is 12dp, between sm and lg.
     */
    val xs = 4.dp
    val sm = 8.dp
    val md = 12.dp
    val lg = 16.dp
    val xl = 24.dp
}
