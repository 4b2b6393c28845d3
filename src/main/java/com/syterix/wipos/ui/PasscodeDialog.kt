package com.syterix.wipos.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.window.Dialog

/**
 * The four-digit passcode pad in a dialog: [onAuthenticated] runs once the entry matches
 * [correctPasscode] or [adminPasscode] (an empty one matches nothing).
 */
@Composable
fun PasscodeDialog(
    title: String,
    correctPasscode: String,
    adminPasscode: String,
    onAuthenticated: () -> Unit,
    onDismiss: () -> Unit,
) {
    val input = remember { mutableStateOf("") }
    val error = remember { mutableStateOf(false) }
    val content = PasscodeDialogContent(title, onDismiss, input, error, correctPasscode, adminPasscode, onAuthenticated)
    Dialog(onDismissRequest = onDismiss) {
        Card { Column { with(content) { Content() } } }
    }
}
