/*
 * Renders the kiosk lock section of settings: a description, a red warning shown only while the
 * admin passcode is empty, and the lock switch. Nothing here mutates draft; a change goes back to
 * the caller as a copy of AppSettings through onChange.
 */
package com.syterix.wipos.ui.settings

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.syterix.wipos.model.AppSettings

@Composable
internal fun KioskLockContent(
    draft: AppSettings,
    onChange: (AppSettings) -> Unit
) {
    // Lock mode can only be turned on while an admin passcode exists, since exiting it needs that passcode.
    Text(
        "Pins the kiosk to the screen, disabling Home and Recents. Staff can exit by " +
                "tapping the corner 5 times and entering the admin passcode.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall
    )
    if (draft.adminPasscode.isEmpty()) {
        Text(
            "An admin passcode must be set (Security tab) before lock mode can be enabled.",
            color = MaterialTheme.colorScheme.error,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodySmall
        )
    }
    // The switch is disabled without a passcode, and its callback also drops any request to turn
    // lock on in that case. Turning lock off is always passed through.
    SwitchRow(
        label = "Enable Lock Mode",
        value = draft.kioskLockEnabled,
        onChange = { next ->
            if (!next || draft.adminPasscode.isNotEmpty()) {
                onChange(draft.copy(kioskLockEnabled = next))
            }
        },
        enabled = draft.adminPasscode.isNotEmpty()
    )
}
