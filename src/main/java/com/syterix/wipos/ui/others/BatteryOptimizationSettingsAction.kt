/*
 * Callable that starts the activity from MainDeviceHealth.batteryOptimizationIntent.
 */
package com.syterix.wipos.ui.others

import android.content.Context

internal class BatteryOptimizationSettingsAction(
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // Any exception from building or starting the intent is swallowed.
        runCatching {
            context.startActivity(
                MainDeviceHealth.batteryOptimizationIntent(context)
            )
        }
    }
}
