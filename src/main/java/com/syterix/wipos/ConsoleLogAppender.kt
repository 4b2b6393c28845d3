/*
 * String callback that appends each received line to a Compose snapshot list.
 */
package com.syterix.wipos

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class ConsoleLogAppender(private val consoleLogs: SnapshotStateList<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        consoleLogs.add(it)
    }
}
