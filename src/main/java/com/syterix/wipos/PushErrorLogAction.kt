package com.syterix.wipos

import androidx.compose.runtime.MutableState

import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.supabase.SupabaseSync
import com.syterix.wipos.viewmodel.EmployeeAuth
import com.syterix.wipos.supabase.pushErrorLog

/**
 * Pushes an error log via SupabaseSync, tagged with the device id and the
 * signed-in employee's name (or the user e-mail, or "Unknown").
 */
class PushErrorLogAction(
    private val activity: MainActivity,
    private val lastAuth: MutableState<EmployeeAuth?>
) {
    suspend operator fun invoke(exception: String, context: String): Boolean {
        val deviceId = activity.licenseViewModel.deviceId
        // Falls back from the employee name to the user e-mail, then to "Unknown", so a name is
        // always sent.
        val empName = lastAuth.value?.employee?.name ?: SupabaseAuth.getUserEmail() ?: "Unknown"
        // The version string is fixed here.
        return SupabaseSync.pushErrorLog(deviceId, empName, "3.1-dev", exception, context)
    }
}
