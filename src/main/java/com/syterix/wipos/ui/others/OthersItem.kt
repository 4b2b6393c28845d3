/*
 * Immutable row model, grouped into labelled lists by OthersSection.
 */
package com.syterix.wipos.ui.others

import androidx.compose.ui.graphics.vector.ImageVector

internal data class OthersItem(
    val icon: ImageVector,
    val title: String,
    val locked: Boolean,
    val onClick: () -> Unit,
)
