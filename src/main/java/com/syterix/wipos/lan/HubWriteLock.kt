package com.syterix.wipos.lan

import kotlinx.coroutines.sync.Mutex

/**
 * HubWriteLock: a single shared mutex for serialising hub write operations.
 *
 * Usage:
 *   HubWriteLock.mutex.withLock {
 *     // atomic block
 *   }
 */
object HubWriteLock {
    /**
     * Not reentrant: nesting withLock on this mutex suspends forever.
     */
    val mutex = Mutex()
}
