package com.syterix.wipos.ui.others

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings

import androidx.core.app.NotificationManagerCompat

/**
 * Device checks for the More screen's "Important permissions" section:
 * battery-optimization whitelist and notifications. No Compose here.
 */
object MainDeviceHealth {

    /**
     * True when battery optimization does NOT apply to the app. Fails
     * OPEN: if the power service isn't available, the check is treated
     * as not-applicable.
     */
    fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        // The safe cast yields null for any non-PowerManager result, and that case counts as
        // exempt.
        val pm = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
            ?: return true
        return pm.isIgnoringBatteryOptimizations(context.packageName)
    }

    /**
     * The direct "ignore battery optimizations" system dialog when the action
     * resolves on this device, otherwise the generic battery-optimization
     * settings list where the user adds the app manually.
     */
    fun batteryOptimizationIntent(context: Context): Intent {
        // The "package:" URI names this app, so the dialog targets it rather than the app list.
        val direct = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            .setData(Uri.parse("package:${context.packageName}"))
        // Checks that an activity handles the direct action before returning it, because starting
        // an unhandled intent throws ActivityNotFoundException.
        val canDirect = direct.resolveActivity(context.packageManager) != null
        return if (canDirect) direct
        else Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
    }

    /** True when the user allows this app's notifications. */
    fun notificationsEnabled(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    /** Per-app notification settings screen. */
    fun appNotificationSettingsIntent(context: Context): Intent =
        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)

    /** True on API 33+, where POST_NOTIFICATIONS is a runtime permission. */
    val runtimeNotificationPermissionApplies: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
}
