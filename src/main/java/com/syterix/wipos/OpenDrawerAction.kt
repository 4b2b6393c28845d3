/*
 * Provides a no-argument callback that opens the cash drawer. It launches a coroutine, passes the
 * current settings to the printer service and shows a toast on failure.
 */
package com.syterix.wipos

import androidx.lifecycle.lifecycleScope

import com.syterix.wipos.printer.PrinterService

import kotlinx.coroutines.launch

/** Opens the cash drawer through the printer service and reports failures. */
class OpenDrawerAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.lifecycleScope.launch {
            val currentSettings = activity.settingsViewModel.settings.value
            val result = PrinterService.openDrawer(activity, currentSettings)
            // Only a failure result shows a message; any other result finishes silently.
            if (result is PrinterService.PrintResult.Failure) {
                android.widget.Toast.makeText(
                    activity, "Open drawer failed: ${result.message}",
                    android.widget.Toast.LENGTH_LONG
                ).show()
            }
        }
    }
}
