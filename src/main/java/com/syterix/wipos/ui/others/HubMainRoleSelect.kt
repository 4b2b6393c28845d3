/*
 * Makes this device the main hub: sets MAIN in state and SupabaseAuth, hides the confirm prompt,
 * starts HubService, then calls onRoleChanged.
 */
package com.syterix.wipos.ui.others

import android.content.Context
import androidx.compose.runtime.MutableState
import com.syterix.wipos.lan.HubService
import com.syterix.wipos.supabase.SupabaseAuth

internal class HubMainRoleSelect(
    private val context: Context,
    private val onRoleChanged: () -> Unit,
    private val roleState: MutableState<SupabaseAuth.DeviceRole>,
    private val showConfirmMainState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // SupabaseAuth gets the role read back from roleState, so the state must be set first.
        setRole(
            roleState,
            SupabaseAuth.DeviceRole.MAIN
        ); SupabaseAuth.setDeviceRole(role(roleState)); setShowConfirmMain(
        showConfirmMainState,
        false
    ); HubService.start(context); onRoleChanged()
    }
}
