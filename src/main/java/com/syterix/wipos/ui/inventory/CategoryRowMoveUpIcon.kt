/*
 * Draws the upward arrow for a category row by reusing the downward arrow and turning it over. The
 * isFirst flag dims it for the top row.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate

internal class CategoryRowMoveUpIcon(
    private val isFirst: Boolean,
) {
    @Composable
    operator fun invoke() {
        // The drop-down arrow turned 180 degrees points up, so the up and down buttons stay the
        // same shape.
        Icon(
            Icons.Default.ArrowDropDown,
            "Move up",
            modifier = Modifier.rotate(180f),
            tint = if (isFirst) MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f) else MaterialTheme.colorScheme.primary,
        )
    }
}
