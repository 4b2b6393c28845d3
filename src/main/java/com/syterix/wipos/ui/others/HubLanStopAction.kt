/*
 * Leaves satellite mode: stops LanClient, clears the satellite pairing, sets STANDALONE in
 * roleState and SupabaseAuth, then notifies onRoleChanged.
 */
package com.syterix.wipos.ui.others

import androidx.compose.runtime.MutableState
import com.syterix.wipos.lan.LanClient
import com.syterix.wipos.supabase.SupabaseAuth

internal class HubLanStopAction(
    private val onRoleChanged: () -> Unit,
    private val roleState: MutableState<SupabaseAuth.DeviceRole>
) : () -> Unit {
    override fun invoke() {
        // onRoleChanged runs last, after every update.
        LanClient.stop(); SupabaseAuth.clearSatellitePairing(); setRole(
        roleState,
        SupabaseAuth.DeviceRole.STANDALONE
    ); SupabaseAuth.setDeviceRole(role(roleState)); onRoleChanged()
    }
}
