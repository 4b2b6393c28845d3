/*
 * Callable that starts the activity described by MainDeviceHealth.appNotificationSettingsIntent.
 */
package com.syterix.wipos.ui.others

import android.content.Context

internal class AppNotificationSettingsAction(
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // Exceptions from building or starting the intent are caught and dropped.
        runCatching {
            context.startActivity(
                MainDeviceHealth.appNotificationSettingsIntent(
                    context
                )
            )
        }
    }
}
