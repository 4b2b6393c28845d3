package com.syterix.wipos

import androidx.compose.runtime.State
import com.syterix.wipos.model.AppSettings

/**
 * Saves a copy of the current [appSettings] with one boolean flag changed to the given value.
 */
internal class SaveSettingsHandler(
    private val activity: MainActivity,
    private val appSettings: State<AppSettings>,
) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        // Only onboardingCompleted changes. Every other field is copied from the current
        // appSettings value.
        activity.settingsViewModel.save(appSettings.value.copy(onboardingCompleted = v))
    }
}
