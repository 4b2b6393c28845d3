/*
 * Int callback that writes each reported download progress value into Compose int state.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableIntState

internal class DownloadProgressHandler(private val downloadProgress: MutableIntState) : (Int) -> Unit {
    override operator fun invoke(it: Int) {
        downloadProgress.intValue = it
    }
}
