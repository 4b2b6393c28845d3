package com.syterix.wipos.ui.kiosk

import androidx.compose.runtime.Composable
import com.syterix.wipos.ui.PasscodeDialog

/** Staff exit from the kiosk: [onSuccess] runs only once the entered PIN matches [expectedPin]. */
@Composable
fun KioskExitPinDialog(expectedPin: String, onSuccess: () -> Unit, onDismiss: () -> Unit) {
    PasscodeDialog(
        title = "Exit Kiosk",
        correctPasscode = expectedPin,
        adminPasscode = expectedPin,
        onAuthenticated = onSuccess,
        onDismiss = onDismiss,
    )
}
