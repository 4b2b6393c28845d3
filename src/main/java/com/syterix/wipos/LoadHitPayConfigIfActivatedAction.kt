/*
 * Suspending step that loads the HitPay configuration through the settings view model only when
 * the license state reports activation.
 */
package com.syterix.wipos

import androidx.compose.runtime.State
import com.syterix.wipos.model.LicenseState

internal class LoadHitPayConfigIfActivatedAction(
    private val activity: MainActivity,
    private val licenseState: State<LicenseState?>
) {
    suspend operator fun invoke() {
        // A null license state counts as not activated.
        if (licenseState.value?.isActivated == true) activity.settingsViewModel.loadHitPayConfig()
    }
}
