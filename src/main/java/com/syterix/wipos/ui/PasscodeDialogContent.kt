/*
 * Shows a four-digit passcode keypad inside a column scope and checks the finished entry. The
 * caller owns the input and error states. Digit keys append to input, and backspace trims it; both
 * clear error. The dot row and the message line only read these states. When the fourth digit
 * lands, the entry is compared with the module and admin passcodes: a match calls onSuccess, and a
 * miss sets error and empties input.
 */
package com.syterix.wipos.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Keeps no state of its own: input and error are caller-owned MutableState objects, so the same
 * instances must survive recomposition for an entry in progress to persist.
 */
internal class PasscodeDialogContent(
    private val moduleName: String,
    private val onDismiss: () -> Unit,
    private val input: MutableState<String>,
    private val error: MutableState<Boolean>,
    private val modulePasscode: String,
    private val adminPasscode: String,
    private val onSuccess: () -> Unit
) {
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier.padding(horizontal = 28.dp, vertical = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("Enter Passcode", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            Text(moduleName, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)

            // PIN dots
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
                // Dot i is filled while i is below the entry length; with "27" entered, dots 0 and
                // 1 use the primary colour and dots 2 and 3 the outline colour.
                repeat(4) { i ->
                    Box(
                        Modifier
                            .size(14.dp)
                            .background(
                                if (i < input.value.length) MaterialTheme.colorScheme.primary
                                else MaterialTheme.colorScheme.outlineVariant,
                                CircleShape
                            )
                    )
                }
            }

            // The error message stays visible until the next digit or backspace press sets error
            // back to false.
            Text(
                if (error.value) "Incorrect passcode. Try again." else "",
                color = if (error.value) MaterialTheme.colorScheme.error else Color.Transparent,
                style = MaterialTheme.typography.bodySmall
            )

            // Numpad
            val keys = listOf(listOf("1","2","3"), listOf("4","5","6"), listOf("7","8","9"), listOf("⌫","0",""))
            Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                keys.forEach { row ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        row.forEach { k ->
                            when (k) {
                                "" -> Box(Modifier.weight(1f).height(52.dp))
                                "⌫" -> OutlinedButton(
                                    onClick = remember {
                                        {
                                            // The handler is remembered with no keys, so it is
                                            // built once and reuses the input and error state
                                            // objects from the first composition. On an empty
                                            // entry, dropLast leaves it empty.
                                            input.value = input.value.dropLast(1)
                                            error.value = false
                                        }
                                    },
                                    modifier = Modifier.weight(1f).height(52.dp),
                                    enabled = true,
                                ) { backspaceLabel(k) }
                                else -> FilledTonalButton(
                                    onClick = remember(modulePasscode, adminPasscode, onSuccess, k) {
                                        {
                                            // The handler is rebuilt when either passcode,
                                            // onSuccess or the key label changes. Presses are
                                            // ignored once four digits are held, which only lasts
                                            // after a success, since a miss empties the entry.
                                            if (input.value.length < 4) {
                                                error.value = false
                                                input.value += k
                                                // A full entry is checked against both passcodes
                                                if (input.value.length == 4) {
                                                    // If the entry "1234" is checked with modulePasscode
                                                    // "5678" and adminPasscode "1234", the admin match
                                                    // calls onSuccess. The input is left at "1234", so
                                                    // later digit presses do nothing until the caller
                                                    // resets it.
                                                    if (input.value == modulePasscode || input.value == adminPasscode) {
                                                        onSuccess()
                                                    } else {
                                                        // Error is set and input emptied in the same press,
                                                        // so all dots clear while the message is shown.
                                                        error.value = true
                                                        input.value = ""
                                                    }
                                                }
                                            }
                                        }
                                    },
                                    modifier = Modifier.weight(1f).height(52.dp),
                                    enabled = true,
                                ) { digitLabel(k) }
                            }
                        }
                    }
                }
            }

            // Cancel only calls onDismiss; it does not clear input or error, so any reset is up to
            // the caller.
            TextButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth(), enabled = true) {
                dismissLabel()
            }
        }
    }
}

/**
 * Both key-label helpers show the key text exactly as given, while the dismiss label below is
 * fixed text.
 */
@Composable
private fun backspaceLabel(text: String) {
    Text(text)
}

@Composable
private fun digitLabel(text: String) {
    Text(text)
}

@Composable
private fun dismissLabel() {
    Text("Cancel")
}
