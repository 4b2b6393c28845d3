package com.syterix.wipos

import androidx.compose.runtime.MutableState

import com.syterix.wipos.viewmodel.EmployeeAuth

/** Clears the last employee auth and logs out of the license session. */
class LogoutClearAuthAction(
    private val activity: MainActivity,
    private val lastAuth: MutableState<EmployeeAuth?>,
) : () -> Unit {
    override fun invoke() {
        // The employee auth is cleared first, so it is gone even if the license logout fails.
        lastAuth.value = null
        activity.licenseViewModel.logout()
    }
}
