/*
 * Passes the update's SHA-256 to UpdateChecker, with callbacks that feed progress and log lines
 * into Compose state, then clears the pending update and marks the console done.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

private suspend fun runUpdateInstall(
    activity: MainActivity,
    info: UpdateInfo,
    downloadProgress: MutableIntState,
    consoleLogs: SnapshotStateList<String>,
    consoleUpdateInfo: MutableState<UpdateInfo?>,
    consoleIsDone: MutableState<Boolean>,
) {
    UpdateChecker.downloadAndInstall(
        activity,
        info.sha256,
        DownloadProgressHandler(downloadProgress),
        ConsoleLogAppender(consoleLogs),
    )
    // This runs only if downloadAndInstall returns normally.
    consoleUpdateInfo.value = null
    consoleIsDone.value = true
}
