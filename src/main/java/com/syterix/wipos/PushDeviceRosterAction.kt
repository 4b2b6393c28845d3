/*
 * Callback that launches a coroutine to push this device's roster through SupabaseSync.
 */
package com.syterix.wipos

import com.syterix.wipos.supabase.SupabaseSync

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.syterix.wipos.supabase.pushDeviceRoster

private class PushDeviceRosterAction(
    private val scope: CoroutineScope,
    private val activity: MainActivity
) : Function0<Unit> {
    override fun invoke() {
        // invoke returns at once, and the device id is read inside the coroutine; the push is
        // cancelled along with scope.
        scope.launch {
            SupabaseSync.pushDeviceRoster(activity.licenseViewModel.getDeviceId())
        }
    }
}
