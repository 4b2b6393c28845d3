package com.syterix.wipos.viewmodel

import com.syterix.wipos.supabase.SupabaseAuth

// ── Login state ────────────────────────────────────────────────────────────────

sealed class LoginState {
    object Loading : LoginState()
    /** No login in progress. */
    object Idle    : LoginState()
    /** Login succeeded but user must pick which business session to open. */
    data class SelectBusiness(
        val businesses: List<SupabaseAuth.BusinessInfo>
    ) : LoginState()
    /** Device is not registered. */
    object DeviceNotRegistered : LoginState()
    /**
     * Carries text shown to the user, such as the device-limit or activation-failure message.
     */
    data class Error(val message: String) : LoginState()
}
