/*
 * Appends each received message to the end of a shared snapshot list, so Compose code reading that
 * list recomposes.
 */
package com.syterix.wipos

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class CheckForUpdatesInfoLog(private val consoleLogs: SnapshotStateList<String>) :
    (String) -> Unit{
    override fun invoke(it: String)
    {
        consoleLogs.add(it)
    }
}
