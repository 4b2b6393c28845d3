/*
 * Turns a (type, amount, reason) callback into a cash movement saved against the current session.
 * A coroutine reads the settings and then branches on the device role. A satellite writes locally
 * only after its LAN request to Main succeeds, while other roles write straight to the repository.
 */
package com.syterix.wipos

import androidx.lifecycle.lifecycleScope

import com.syterix.wipos.lan.LanClient
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.SupabaseAuth

import kotlinx.coroutines.launch

/** Records a cash-in/cash-out: locally (Main/Standalone) or via LAN to Main first (Satellite). */
class RecordCashMovementAction(
    private val activity: MainActivity,
    private val repository: WiPosRepository,
) : (String, Double, String) -> Unit {
    override fun invoke(type: String, amount: Double, reason: String) {
        activity.lifecycleScope.launch {
            // The session id comes from the settings snapshot taken when the coroutine starts.
            val currentSettings = activity.settingsViewModel.settings.value
            if (SupabaseAuth.isSatellite) {
                // Satellite: send to Main via LAN first
                val result = LanClient.recordCash(currentSettings.currentSessionId, type, amount, reason)
                // If Main rejects the request or cannot be reached, nothing is written locally, so
                // the satellite never holds a movement Main lacks. The user has to enter it again.
                if (result.isSuccess) {
                    // Also record locally once Main accepted it
                    repository.recordCashMovement(
                        sessionId = currentSettings.currentSessionId,
                        type = type,
                        amount = amount,
                        reason = reason
                    )
                } else {
                    android.widget.Toast.makeText(
                        activity,
                        "Reconnecting to Main — cash movement not saved",
                        android.widget.Toast.LENGTH_LONG
                    ).show()
                }
            } else {
                // Main or Standalone — write directly
                repository.recordCashMovement(
                    sessionId = currentSettings.currentSessionId,
                    type = type,
                    amount = amount,
                    reason = reason
                )
            }
        }
    }
}
