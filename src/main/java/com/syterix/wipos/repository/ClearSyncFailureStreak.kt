package com.syterix.wipos.repository

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Resets the sync failure-streak counters.
 */
fun clearSyncFailureStreak(): suspend (MutablePreferences) -> Unit = { p ->
    p[SettingsRepository.KEY_SYNC_FAILURE_STREAK] = 0
    p[SettingsRepository.KEY_SYNC_FIRST_FAILED_AT] = 0L
    p[SettingsRepository.KEY_SYNC_AUTO_REPORT_SENT] = false
}
