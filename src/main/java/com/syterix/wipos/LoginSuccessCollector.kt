package com.syterix.wipos

import com.syterix.wipos.lan.HubService
import com.syterix.wipos.lan.LanClient
import com.syterix.wipos.ods.OdsService
import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.supabase.SupabaseSync
import com.syterix.wipos.sync.SyncManager
import kotlinx.coroutines.flow.FlowCollector
import com.syterix.wipos.supabase.pushDeviceRoster

/**
 * Every loginSuccessEvent emission reruns this whole post-login sequence, in this order.
 */
class LoginSuccessCollector<T>(private val activity: MainActivity) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // Sync once after login (skipped on satellite devices)
        if (!SupabaseAuth.isSatellite) {
            activity.inventoryViewModel.checkCloudProducts()
            activity.inventoryViewModel.syncAllProducts(activity.applicationContext)
            activity.employeeViewModel.syncWithCloud()
            activity.packageViewModel.syncWithCloud()
        }
        // Load HitPay config
        activity.settingsViewModel.loadHitPayConfig()
        // Requested on every device, including satellites, unlike the cloud syncs above.
        SyncManager.requestSync(activity.applicationContext)
        // Register this device in the roster
        val deviceId = activity.licenseViewModel.getDeviceId()
        // The roster push runs for every device role.
        SupabaseSync.pushDeviceRoster(deviceId)
        // Start the LAN hub on the main device, auto-connect on satellites
        when (SupabaseAuth.deviceRole) {
            // Roles other than MAIN and SATELLITE start neither the hub nor the client.
            SupabaseAuth.DeviceRole.MAIN -> {
                HubService.start(activity.applicationContext)
            }
            SupabaseAuth.DeviceRole.SATELLITE -> {
                LanClient.startAutoConnect(activity.applicationContext)
            }
            else -> {}
        }
        // Sync ODS service to the current entitlement
        OdsService.syncToEntitlement(activity.applicationContext)
    }
}
