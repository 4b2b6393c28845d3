package com.syterix.wipos.ui.others

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Price and period are plain strings, not numbers; perSeat defaults to false.
 */
private data class AddonInfo(
    val key: String,
    val icon: ImageVector,
    val gradient: List<Color>,
    val name: String,
    val price: String,
    val period: String,
    val description: String,
    val perSeat: Boolean = false,
)
