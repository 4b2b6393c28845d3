package com.syterix.wipos

import android.widget.Toast
import androidx.compose.runtime.State
import androidx.lifecycle.lifecycleScope
import com.syterix.wipos.db.entities.CounterSession
import com.syterix.wipos.lan.LanClient
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.SupabaseAuth
import kotlinx.coroutines.launch

/**
 * Opens a counter session from the Open-Counter dialog. A Satellite asks Main
 * to open it via LAN-RPC and stores the returned session locally; Main/Backup
 * opens it locally. Then saves the opening cash, the open time and the session
 * id to settings.
 */
internal class CounterOpener(
    private val activity: MainActivity,
    private val repository: WiPosRepository,
    private val appSettings: State<AppSettings>,
) : (Double) -> Unit {

    override fun invoke(openingCash: Double) {
        // Captured once before launching, so the session row and the settings share the same open
        // time.
        val nowMs  = System.currentTimeMillis()
        activity.lifecycleScope.launch {
            val deviceId = SupabaseAuth.getOrCreateDeviceId(activity)
            val deviceName = SupabaseAuth.getTerminalName()
            val sessionId = if (SupabaseAuth.isSatellite()) {
                val mainOpen = LanClient.openSession(nowMs, openingCash, appSettings.value.cashierName, deviceId, deviceName)
                // On failure the coroutine ends before anything is stored or saved, so settings
                // still show the counter closed.
                if (mainOpen.isFailure) {
                    Toast.makeText(activity, "Reconnecting to Main — can't open the counter", Toast.LENGTH_LONG).show()
                    return@launch
                }
                val sid = mainOpen.getOrThrow()
                // Local copy of the session Main opened, keyed by Main's id. It starts with zero
                // totals.
                repository.upsertCounterSession(CounterSession(
                    sessionId = sid, openedAt = nowMs, closedAt = null,
                    openingCash = openingCash, closingCash = null,
                    cashierName = appSettings.value.cashierName, terminalId = deviceId, terminalName = deviceName,
                    status = "OPEN",
                ))
                sid
            } else {
                repository.openCounterSession(nowMs, openingCash, appSettings.value.cashierName,
                    terminalId = deviceId, terminalName = deviceName)
            }
            // Runs only after a session id exists. It copies the settings as they are at this
            // moment, not as they were when the dialog confirmed.
            activity.settingsViewModel.save(
                appSettings.value.copy(counterIsOpen = true, counterOpenedAt = nowMs, counterOpeningCash = openingCash,
                    currentSessionId = sessionId))
        }
    }
}
