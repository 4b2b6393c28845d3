/*
 * Builds the close-counter report in a coroutine from the current settings' session id, opening
 * time, opening cash and store name. It then publishes the report through the shared close-report
 * state so the UI can show it.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState
import androidx.lifecycle.lifecycleScope

import com.syterix.wipos.model.CloseCounterReport
import com.syterix.wipos.supabase.SupabaseAuth

import kotlinx.coroutines.launch

/** Builds the close-counter report (with this device's id on Main) and stores it in the close-report state. */
class ShowCloseReportAction(
    private val activity: MainActivity,
    private val closeReport: MutableState<CloseCounterReport?>,
) : () -> Unit {
    override fun invoke() {
        activity.lifecycleScope.launch {
            val currentSettings = activity.settingsViewModel.settings.value
            val pos = activity.posViewModel
            // Only a MAIN device attaches its device id; every other role passes null.
            val deviceId = if (SupabaseAuth.deviceRole == SupabaseAuth.DeviceRole.MAIN)
                SupabaseAuth.getOrCreateDeviceId(activity) else null
            val report = pos.buildCounterReport(
                currentSettings.currentSessionId,
                currentSettings.counterOpenedAt,
                currentSettings.counterOpeningCash,
                currentSettings.storeName,
                deviceId
            )
            // Writing the state is the last step, so the previous value stays until the report is
            // built.
            closeReport.value = report
        }
    }
}
