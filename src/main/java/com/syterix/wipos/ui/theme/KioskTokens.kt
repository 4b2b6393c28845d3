/*
 * Maps kiosk text roles onto the current MaterialTheme typography, looked up on each read during
 * composition, and adds a fixed 16 dp corner radius.
 */
package com.syterix.wipos.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Kiosk text styles and corner radius.
 */
object KioskTokens {
    /**
     * The getter is composable, so this style can only be read from composable code.
     */
    val Hero: TextStyle
        @Composable get() = MaterialTheme.typography.displayMedium

    val Heading: TextStyle
        @Composable get() = MaterialTheme.typography.titleLarge

    val CardTitle: TextStyle
        @Composable get() = MaterialTheme.typography.bodyMedium

    val Caption: TextStyle
        @Composable get() = MaterialTheme.typography.bodySmall

    val Radius: Dp = 16.dp
}
