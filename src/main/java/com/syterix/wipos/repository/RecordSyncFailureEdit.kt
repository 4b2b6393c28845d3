package com.syterix.wipos.repository

import androidx.datastore.preferences.core.MutablePreferences

import kotlin.jvm.internal.Ref

/**
 * Counts a failed sync attempt and stores the new streak length in [newStreak].
 * Stamps the first-failure time only when a fresh streak starts (current streak was 0).
 */
suspend fun recordSyncFailureEdit(prefs: MutablePreferences, newStreak: Ref.IntRef) {
    // A missing streak counts as 0, so the first failure stores 1.
    val current = prefs[SettingsRepository.KEY_SYNC_FAILURE_STREAK] ?: 0
    newStreak.element = current + 1
    prefs[SettingsRepository.KEY_SYNC_FAILURE_STREAK] = newStreak.element
    // The test uses the old count, so later failures (say 2 to 3) keep the original first-failure
    // time.
    if (current == 0) prefs[SettingsRepository.KEY_SYNC_FIRST_FAILED_AT] = System.currentTimeMillis()
}
