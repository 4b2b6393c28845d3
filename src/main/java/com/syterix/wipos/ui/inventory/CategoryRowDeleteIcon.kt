/*
 * Draws the close icon that a category row shows for deletion. The row builds it with a deletion
 * flag and then calls it like a composable, and that flag alone picks the tint.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * Tinted with the error color.
 * Disabled state: onSurface at 30% opacity.
 */
internal class CategoryRowDeleteIcon(
    private val canDelete: Boolean,
) {
    @Composable
    operator fun invoke() {
        // The fixed "Delete" string is the icon's content description for accessibility services.
        Icon(
            Icons.Default.Close,
            "Delete",
            tint = if (canDelete) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f),
        )
    }
}
