package com.syterix.wipos.lan

import kotlinx.coroutines.CompletableDeferred

/** Awaits the correlated response to a [LanClient.request]. */
internal class RequestResultAwaiter(private val deferred: CompletableDeferred<LanMessage>) {
    /**
     * Has no timeout of its own. It completes only when a verified response with a matching
     * correlation id arrives.
     */
    suspend operator fun invoke(): LanMessage = deferred.await()
}
