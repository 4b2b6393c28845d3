/*
 * Composable text warning that a number of unsynced records will be deleted on sign-out.
 */
package com.syterix.wipos

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun UnsyncedLogoutWarning(
    count: Int,
    plural: Boolean,
) {
    // plural comes from the caller, not from count: 3 and true read "3 records haven't synced".
    Text(
        "$count record${if (plural) "s" else ""} ${if (plural) "haven't" else "hasn't"} " +
            "synced to the server yet. Signing out now will permanently delete " +
            "${if (plural) "them" else "it"} from this device. Check your internet " +
            "connection and try again, or sign out anyway and lose ${if (plural) "them" else "it"}.",
    )
}
