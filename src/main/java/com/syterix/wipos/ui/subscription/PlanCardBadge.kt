/*
 * Renders a plan card's badge text as a small, bold label in the onSecondary colour, with fixed
 * padding around it.
 */
package com.syterix.wipos.ui.subscription

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Badge label shown on a plan card. */
internal class PlanCardBadge(private val badge: String) {

    @Composable
    operator fun invoke() {
        // The onSecondary colour only contrasts when the surrounding container uses the secondary
        // colour, which this composable does not set itself.
        Text(
            text = badge,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSecondary,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp)
        )
    }
}
