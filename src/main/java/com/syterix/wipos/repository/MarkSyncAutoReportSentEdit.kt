package com.syterix.wipos.repository

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Marks the sync auto-report as sent.
 */
suspend fun markSyncAutoReportSentEdit(prefs: MutablePreferences) {
    // Only ever sets true, and nothing in this edit clears the flag.
    prefs[SettingsRepository.KEY_SYNC_AUTO_REPORT_SENT] = true
}
