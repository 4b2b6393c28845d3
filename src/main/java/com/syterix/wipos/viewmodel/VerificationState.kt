package com.syterix.wipos.viewmodel

/**
 * Global online-check / offline-grace state.
 */
sealed class VerificationState {

    /** Verification is current. */
    object Valid : VerificationState()

    /** Within the offline grace period; [graceEndsMs] is when the grace period ends. */
    data class Grace(val graceEndsMs: Long, val millisOverdue: Long) : VerificationState()

    /**
     * Grace period is over and the UI is locked.
     * [millisOverdue] = how long verification is overdue.
     */
    data class Locked(val millisOverdue: Long) : VerificationState()

    /**
     * Offline for too long; the session has expired.
     * [millisOverdue] = how long verification is overdue.
     */
    data class SessionExpired(val millisOverdue: Long) : VerificationState()

    /** No verification has ever been recorded. */
    object NeverVerified : VerificationState()
}
