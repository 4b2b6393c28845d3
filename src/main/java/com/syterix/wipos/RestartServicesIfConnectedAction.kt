/*
 * When SupabaseAuth reports a connection, restarts local services by device role. The main device
 * restarts its hub, and a satellite starts automatic LAN connection. OdsService.restartIfHost then
 * runs for every role.
 */
package com.syterix.wipos

internal class RestartServicesIfConnectedAction(
    private val activity: MainActivity
) {
    suspend operator fun invoke() {
        val connected = com.syterix.wipos.supabase.SupabaseAuth.isConnected
        if (connected) {
            // Any role other than MAIN or SATELLITE starts neither the hub nor the LAN client.
            when (com.syterix.wipos.supabase.SupabaseAuth.deviceRole) {
                com.syterix.wipos.supabase.SupabaseAuth.DeviceRole.MAIN ->
                    com.syterix.wipos.lan.HubService.restartIfMain(activity.applicationContext)
                com.syterix.wipos.supabase.SupabaseAuth.DeviceRole.SATELLITE ->
                    com.syterix.wipos.lan.LanClient.startAutoConnect(activity.applicationContext)
                else -> Unit
            }
            // Runs regardless of role; while disconnected, nothing in this method is restarted.
            com.syterix.wipos.ods.OdsService.restartIfHost(activity.applicationContext)
        }
    }
}
