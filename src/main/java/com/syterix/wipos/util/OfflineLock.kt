package com.syterix.wipos.util

import android.content.Context
import android.content.SharedPreferences

/**
 * The offline side of the licence check. Each successful device verification opens a window that
 * lasts until the server's `valid_until`; after it the device may keep selling for [GRACE_MS]
 * (GRACE), then it locks until it verifies again (LOCKED). A device with no verification on record
 * is NEVER_VERIFIED.
 *
 * The window is stored on the device's clock: the server gives its own time with the verdict, so a
 * device clock that is off from the server's neither shortens nor stretches the window.
 */
object OfflineLock {

    enum class State { VALID, GRACE, LOCKED, NEVER_VERIFIED }

    /**
     * [graceEndsMs] is when the grace period ends (0 when never verified); [millisOverdue] is how
     * long ago the verified window ended (0 while VALID).
     */
    data class Status(val state: State, val graceEndsMs: Long, val millisOverdue: Long)

    /** How long the app keeps working after the verified window ends. */
    const val GRACE_MS = 24 * 60 * 60 * 1000L

    private const val PREFS = "wipos_offline_lock"
    private const val K_VALID_UNTIL = "valid_until_local_ms"

    /** The time source every check reads; tests move it to see the window pass. */
    @Volatile internal var clock: () -> Long = { System.currentTimeMillis() }

    private var prefs: SharedPreferences? = null

    /** Opens the store; call once at startup, before the licence view model reads the status. */
    fun init(ctx: Context) {
        prefs = ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    }

    /** Records a successful verification whose window ends at [validUntilMs] on the server's clock. */
    fun recordVerification(validUntilMs: Long, serverTimeMs: Long) {
        val localValidUntil = clock() + (validUntilMs - serverTimeMs)
        // commit, not apply: the verdict must survive a process death right after it.
        prefs?.edit()?.putLong(K_VALID_UNTIL, localValidUntil)?.commit()
    }

    fun getStatus(): Status {
        val validUntil = prefs?.getLong(K_VALID_UNTIL, 0L) ?: 0L
        if (validUntil == 0L) return Status(State.NEVER_VERIFIED, 0L, 0L)
        val now = clock()
        val graceEnds = validUntil + GRACE_MS
        return when {
            now <= validUntil -> Status(State.VALID, graceEnds, 0L)
            now <= graceEnds -> Status(State.GRACE, graceEnds, now - validUntil)
            else -> Status(State.LOCKED, graceEnds, now - validUntil)
        }
    }

    /** Forgets the verification (sign-out, or the device was deactivated). */
    fun clear() {
        prefs?.edit()?.clear()?.commit()
    }
}
