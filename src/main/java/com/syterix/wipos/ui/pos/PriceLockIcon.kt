/*
 * Draws the lock toggle's content inside a row: an icon and a label that both follow the unlock
 * flag.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class PriceLockIcon(private val priceUnlocked: MutableState<Boolean>) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // The icon shows the current state (an open lock when unlocked), while the text names the
        // action a tap will take, so the two read opposite ways.
        Icon(
            imageVector = if (priceUnlocked.value) Icons.Default.LockOpen else Icons.Default.Lock,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
        )
        // Fixed 4dp gap between the 14dp icon and its label.
        Spacer(Modifier.width(4.dp))
        Text(
            text = if (priceUnlocked.value) "Lock" else "Unlock",
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
