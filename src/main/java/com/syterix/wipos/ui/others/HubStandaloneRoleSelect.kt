/*
 * Returns the device to standalone: sets STANDALONE in roleState and SupabaseAuth, clears paired
 * satellites, stops HubService, then calls onRoleChanged.
 */
package com.syterix.wipos.ui.others

import android.content.Context
import androidx.compose.runtime.MutableState
import com.syterix.wipos.lan.HubService
import com.syterix.wipos.supabase.SupabaseAuth

internal class HubStandaloneRoleSelect(
    private val context: Context,
    private val onRoleChanged: () -> Unit,
    private val roleState: MutableState<SupabaseAuth.DeviceRole>
) : () -> Unit {
    override fun invoke() {
        // SupabaseAuth receives the role read back from roleState after it is written.
        setRole(roleState, SupabaseAuth.DeviceRole.STANDALONE); SupabaseAuth.setDeviceRole(
        role(roleState)
    ); SupabaseAuth.clearPairedSatellites(); HubService.stop(context); onRoleChanged()
    }
}
