package com.syterix.wipos.ui.settings.receipt

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Offers the two starting points for a [docLabel] template: the default layout or a blank one
 * holding only the item list. Either replaces the current lines.
 */
@Composable
fun StartingLayoutPicker(
    docLabel: String,
    onPickDefault: () -> Unit,
    onPickBlank: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Starting layout: $docLabel") },
        text = {
            Column {
                Text("This replaces the current $docLabel layout.")
                OutlinedButton(onClick = onPickDefault, modifier = Modifier.fillMaxWidth()) {
                    Text("Default layout")
                }
                OutlinedButton(onClick = onPickBlank, modifier = Modifier.fillMaxWidth()) {
                    Text("Blank (items only)")
                }
            }
        },
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        },
    )
}
