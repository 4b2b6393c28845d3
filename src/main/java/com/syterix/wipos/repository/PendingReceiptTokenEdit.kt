/*
 * Callable edit that stores the given pending receipt token in a MutablePreferences, or deletes
 * that key when the token is empty.
 */
package com.syterix.wipos.repository

import androidx.datastore.preferences.core.MutablePreferences

internal class PendingReceiptTokenEdit(
    private val token: String
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        if (token.isEmpty())
            preferences.remove(SettingsRepository.KEY_PENDING_RECEIPT_TOKEN)
        else
            preferences[SettingsRepository.KEY_PENDING_RECEIPT_TOKEN] = token
    }
}
