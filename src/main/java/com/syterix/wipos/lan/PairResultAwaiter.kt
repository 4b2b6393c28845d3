package com.syterix.wipos.lan

import kotlinx.coroutines.CompletableDeferred

/** Awaits the outcome of the pairing handshake. */
internal class PairResultAwaiter(
    private val done: CompletableDeferred<Result<String>>,
) {
    /**
     * Suspends until the listener completes the deferred. Rejections and socket errors come back
     * as a failed Result rather than being thrown.
     */
    suspend operator fun invoke(): Result<String> = done.await()
}
