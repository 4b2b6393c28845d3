package com.syterix.wipos

import kotlinx.coroutines.launch
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import kotlinx.coroutines.CoroutineScope

/**
 * Starts an update check, reporting into the update console state.
 */
class CheckForUpdatesAction(
    private val consoleLogs: SnapshotStateList<String>,
    private val scope: CoroutineScope,
    private val consoleUpdateInfo: MutableState<UpdateInfo?>,
    private val consoleIsDone: MutableState<Boolean>,
    private val downloadProgress: MutableIntState,
    private val showUpdateConsole: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        // The state holders are passed as objects rather than values, so work started in scope can
        // keep writing logs, progress and completion after invoke returns.
        checkForUpdates(consoleLogs, scope, consoleUpdateInfo, consoleIsDone, downloadProgress, showUpdateConsole)
    }
}

/**
 * Resets the update console, shows it and runs the OTA check in [scope]; every progress line goes
 * to [consoleLogs], and [consoleIsDone] turns true once [consoleUpdateInfo] holds the answer.
 */
fun checkForUpdates(
    consoleLogs: SnapshotStateList<String>,
    scope: CoroutineScope,
    consoleUpdateInfo: MutableState<UpdateInfo?>,
    consoleIsDone: MutableState<Boolean>,
    downloadProgress: MutableIntState,
    showUpdateConsole: MutableState<Boolean>,
) {
    consoleLogs.clear()
    consoleUpdateInfo.value = null
    consoleIsDone.value = false
    downloadProgress.intValue = -1
    showUpdateConsole.value = true
    scope.launch {
        consoleUpdateInfo.value = UpdateChecker.checkForUpdate { consoleLogs.add(it) }
        consoleIsDone.value = true
    }
}
