/*
 * Confirms the device role by setting the global SupabaseAuth flag. It then starts a background
 * push of the device roster for this device's id and marks the local state confirmed.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState
import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.supabase.SupabaseSync
import kotlinx.coroutines.launch
import com.syterix.wipos.supabase.pushDeviceRoster

internal class ConfirmDeviceRoleAction(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val activity: MainActivity,
    private val roleConfirmed: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        SupabaseAuth.deviceRoleConfirmed = true
        // The push is launched without being awaited, so roleConfirmed is set without waiting for
        // it to finish.
        scope.launch { SupabaseSync.pushDeviceRoster(activity.licenseViewModel.deviceId) }
        roleConfirmed.value = true
    }
}
