/*
 * Closed set of statuses: three fixed singletons, plus failures carrying a message.
 */
package com.syterix.wipos.lan

sealed class PairStatus {
    object Scanning : PairStatus()
    object Connecting : PairStatus()
    object Done : PairStatus()
    data class Failed(val message: String) : PairStatus()
}
