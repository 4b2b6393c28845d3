package com.syterix.wipos.viewmodel

import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.util.OfflineLock

/**
 * Logout flow:
 *   1. Unless forced, refuse while the counter is open.
 *   2. Flush unsynced data; unless forced, refuse while some remains.
 *   3. Stop multi-device services and log out of Supabase.
 *   4. Clear the offline lock, local license, repository data and settings.
 *   5. Return to the idle login state.
 * Calls reach the member LicenseViewModel.logout (LicenseViewModel.kt), which applies to the
 * same arguments and so wins over this extension; unlike this one, it flushes only when not forced.
 */
internal suspend fun LicenseViewModel.logout(force: Boolean) {
    if (!force) {
        val settings = settingsRepo.getSettings()
        if (settings.counterIsOpen) {
            _logoutCounterOpenEvent.tryEmit(Unit)
            return
        }
    }
    // The flush always runs, even when forced; force only ignores what it leaves unsynced.
    val flush = flushUnsyncedBeforeLogout()
    if (!force && !flush.complete) {
        _logoutBlockedEvent.tryEmit(flush.remaining)
        return
    }
    // Remote services and the session end before any local license, data or settings are cleared.
    stopMultiDeviceServices()
    SupabaseAuth.logout()
    OfflineLock.clear()
    licenseRepo.deactivate()
    wiPosRepo.resetAll()
    settingsRepo.clearAll()
    _loginState.value         = LoginState.Idle
    _verificationState.value  = VerificationState.NeverVerified
}
