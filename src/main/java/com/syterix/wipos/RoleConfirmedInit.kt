/*
 * Creates a Boolean state that starts true when SupabaseAuth reports the device role as confirmed,
 * or a device role other than STANDALONE.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.syterix.wipos.supabase.SupabaseAuth

    internal object RoleConfirmedInit : () -> MutableState<Boolean> {
        override fun invoke(): MutableState<Boolean> = mutableStateOf(SupabaseAuth.deviceRoleConfirmed || SupabaseAuth.deviceRole != SupabaseAuth.DeviceRole.STANDALONE)
    }
