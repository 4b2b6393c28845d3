package com.syterix.wipos.lan

/**
 * LAN session clock: the device's wall clock plus an offset that aligns it
 * with the main device's time.
 */
object LanClock {
    @Volatile
    var offsetMs: Long = 0L
        private set

    /** Current LAN-clock time in epoch milliseconds. */
    fun now(): Long = System.currentTimeMillis() + offsetMs

    /**
     * Sets the offset so that [now] matches [mainNowMs], the main device's
     * wall-clock time. Non-positive values are ignored.
     */
    fun syncTo(mainNowMs: Long) {
        if (mainNowMs > 0L) {
            // Example: main reads 1,000,500 while local reads 1,000,000, so offset is 500 and
            // now() adds 500.
            offsetMs = mainNowMs - System.currentTimeMillis()
        }
    }

    /** Resets the offset back to zero. */
    fun reset() {
        offsetMs = 0L
    }
}
