/*
 * Resets the update console's shared Compose state in one call: it hides the console, empties the
 * log lines, and drops the pending update info and the done flag.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class ClearUpdateConsoleAction(
    private val consoleLogs: SnapshotStateList<String>,
    private val showUpdateConsole: MutableState<Boolean>,
    private val consoleUpdateInfo: MutableState<UpdateInfo?>,
    private val consoleIsDone: MutableState<Boolean>,
    private val downloadProgress: MutableIntState
) : () -> Unit {
    override fun invoke() {
        showUpdateConsole.value = false
        consoleLogs.clear()
        consoleUpdateInfo.value = null
        consoleIsDone.value = false
        // Minus one differs from the zero that StartUpdateDownloadAction writes when a download
        // starts, so it marks the reset state.
        downloadProgress.intValue = -1
    }
}
