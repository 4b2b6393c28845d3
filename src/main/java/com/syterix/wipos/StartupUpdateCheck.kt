package com.syterix.wipos

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Checks for a newer WiPOS version at startup and, if one is found,
 * opens the update console with the found version.
 */
internal suspend fun checkStartupForUpdate(
    consoleLogs: SnapshotStateList<String>,
    consoleUpdateInfo: MutableState<UpdateInfo?>,
    consoleIsDone: MutableState<Boolean>,
    downloadProgress: MutableIntState,
    showUpdateConsole: MutableState<Boolean>,
) {
    // Nothing changes when no update is returned, so console state stays as it was.
    val update = UpdateChecker.checkForUpdate()
    if (update != null) {
        // Drop earlier log lines so the console shows only this startup result.
        consoleLogs.clear()
        consoleLogs.add("Startup check: update found → v${update.versionName}")
        consoleUpdateInfo.value = update
        consoleIsDone.value = true       // already "done" — user can act
        downloadProgress.intValue = -1   // no download in progress
        // Set last, once every console field already reflects this update.
        showUpdateConsole.value = true
    }
}
