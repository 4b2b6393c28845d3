/*
 * A suspending step that pushes the settings' tax percent, read when called, into the POS view
 * model.
 */
package com.syterix.wipos

import androidx.compose.runtime.State
import com.syterix.wipos.model.AppSettings

private class SyncTaxPercentAction(
    private val activity: MainActivity,
    private val appSettings: State<AppSettings>
) {
    suspend operator fun invoke() {
        activity.posViewModel.setTaxPercent(appSettings.value.taxPercent)
    }
}
