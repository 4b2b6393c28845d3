package com.syterix.wipos

import androidx.compose.runtime.State
import com.syterix.wipos.model.AppSettings

internal class SaveColorModeAction(
    private val activity: MainActivity,
    private val appSettings: State<AppSettings>
) : (Int, String) -> Unit {
    override fun invoke(color: Int, mode: String) {
        // copy keeps every other setting from the current snapshot; only the accent and theme change.
        activity.settingsViewModel.save(appSettings.value.copy(accentColor = color, themeMode = mode))
    }
}
