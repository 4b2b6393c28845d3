/*
 * Applies each settings emission: when the customer display is enabled it shows it on the first
 * presentation display; otherwise it dismisses and forgets the current presentation.
 */
package com.syterix.wipos

import com.syterix.wipos.model.AppSettings
import kotlinx.coroutines.flow.FlowCollector

class CustomerDisplayCollector<T>(private val activity: MainActivity) : FlowCollector<AppSettings> {
    override suspend fun emit(settings: AppSettings) {
        if (settings.customerDisplayEnabled) {
            // An empty list means no presentation display, so nothing is shown.
            val displays = activity.displayManager
                .getDisplays(android.hardware.display.DisplayManager.DISPLAY_CATEGORY_PRESENTATION)
            (displays.firstOrNull())?.let { activity.tryShowCustomerDisplay(it) }
        } else {
            activity.customerPresentation?.dismiss()
            activity.customerPresentation = null
        }
    }
}
