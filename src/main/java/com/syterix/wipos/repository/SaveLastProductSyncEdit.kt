/*
 * Stores the given timestamp as the last product sync, overwriting earlier values.
 */
package com.syterix.wipos.repository

import androidx.datastore.preferences.core.MutablePreferences

suspend fun saveLastProductSyncEdit(prefs: MutablePreferences, timestamp: Long) { prefs[SettingsRepository.KEY_LAST_PRODUCT_SYNC] = timestamp }
