package com.syterix.wipos.lan

import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine body of auto-connect: runs [LanClient.connectLoop].
 */
internal object AutoConnectLoop {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Returns only when connectLoop returns or throws.
        LanClient.connectLoop()
    }
}
