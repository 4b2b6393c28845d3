/*
 * Draws the downward arrow for a category row. The row builds it with the isLast flag and calls it
 * like a composable.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * Arrow icon tinted with the primary color.
 * Disabled state: onSurface at 30% opacity.
 */
internal class CategoryRowMoveDownIcon(
    private val isLast: Boolean,
) {
    /**
     * Nothing here blocks clicks, so the dimmed tint only shows the row is last.
     */
    @Composable
    operator fun invoke() {
        // Because isLast selects the dimmed colour, the flag is in the opposite sense to canDelete
        // in the delete icon.
        Icon(
            Icons.Default.ArrowDropDown,
            "Move down",
            tint = if (isLast) MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f) else MaterialTheme.colorScheme.primary,
        )
    }
}
