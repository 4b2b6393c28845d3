/*
 * Starts downloading the update held in the console's state. It resets progress and the done flag,
 * then launches runUpdateDownload on the given scope, passing all the shared console state.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.launch

internal class StartUpdateDownloadAction(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val consoleUpdateInfo: MutableState<UpdateInfo?>,
    private val downloadProgress: MutableIntState,
    private val consoleIsDone: MutableState<Boolean>,
    private val activity: MainActivity,
    private val consoleLogs: SnapshotStateList<String>
) : () -> Unit {
    override fun invoke() {
        // Does nothing when no update info is pending.
        val info = consoleUpdateInfo.value ?: return
        // Zero replaces the -1 that ClearUpdateConsoleAction writes, marking a download as begun
        // before the coroutine runs.
        downloadProgress.intValue = 0
        consoleIsDone.value = false
        scope.launch {
            activity.runUpdateDownload(info, downloadProgress, consoleLogs, consoleUpdateInfo, consoleIsDone)
        }
    }
}
