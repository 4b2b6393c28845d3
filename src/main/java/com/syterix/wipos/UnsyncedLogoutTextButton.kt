/*
 * Composable Cancel text button that resets the unsynced logout count to null.
 */
package com.syterix.wipos

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun UnsyncedLogoutTextButton(
    unsyncedLogoutCount: MutableState<Int?>,
) {
    // remember keeps the first callback, bound to whichever state object was passed on first
    // composition.
    val onClick = remember { ResetUnsyncedLogoutCountClick(unsyncedLogoutCount = unsyncedLogoutCount) }
    TextButton(onClick = onClick) { Text("Cancel") }
}
