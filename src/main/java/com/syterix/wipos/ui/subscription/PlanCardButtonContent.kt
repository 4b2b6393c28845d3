/*
 * Chooses what a plan card's action button shows: a small spinner while that plan's request runs,
 * otherwise the action label.
 */
package com.syterix.wipos.ui.subscription

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Content of the action button inside [PlanCard]: a progress indicator while loading,
 * otherwise the action label.
 */
internal class PlanCardButtonContent(
    private val isLoading: Boolean,
    private val actionLabel: String
) {

    @Composable
    operator fun invoke(scope: RowScope) {
        // isLoading is fixed at construction, so a new instance is needed whenever the loading
        // state changes.
        if (isLoading) {
            // The onPrimary colour assumes the button behind the spinner uses the primary colour;
            // 18dp with a 2dp stroke keeps it small.
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = MaterialTheme.colorScheme.onPrimary,
                strokeWidth = 2.dp
            )
        } else {
            // The vertical padding adds height to the label inside the button.
            Text(
                text = actionLabel,
                modifier = Modifier.padding(vertical = 4.dp)
            )
        }
    }
}
