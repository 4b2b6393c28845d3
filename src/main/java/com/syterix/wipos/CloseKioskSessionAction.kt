/*
 * Closes the current kiosk session and leaves the kiosk screen. It reads the session id, opening
 * time and kiosk name from Compose state, starts the close on the activity's lifecycle coroutine
 * scope, and then switches to OTHERS. The screen changes right away, without waiting for the close
 * to finish.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.lifecycleScope
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.repository.WiPosRepository
import kotlinx.coroutines.launch

internal class CloseKioskSessionAction(
    private val activity: MainActivity,
    private val kioskSessionId: MutableState<Long>,
    private val kioskSessionOpenedAt: MutableState<Long>,
    private val kioskSettings: State<AppSettings>,
    private val repository: WiPosRepository,
    private val currentScreen: MutableState<AppScreen>
) : () -> Unit {
    override fun invoke(): Unit {
        // The values are read before launching, so the coroutine gets this moment's values even if
        // the state changes later.
        val sid = readKioskSessionId(kioskSessionId)
        val openedAt = readKioskSessionOpenedAt(kioskSessionOpenedAt)
        // A blank name, such as "  ", falls back to "Kiosk".
        val kioskName = readKioskSettings(kioskSettings).kioskName.ifBlank { "Kiosk" }
        activity.lifecycleScope.launch { activity.closeKioskSession(repository, sid, openedAt, kioskName) }
        setCurrentScreen(currentScreen, AppScreen.OTHERS)
    }
}
