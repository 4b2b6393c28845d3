package com.syterix.wipos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.syterix.wipos.viewmodel.EmployeeAuth
import kotlinx.coroutines.launch

/**
 * Employee PIN entry. [onVerify] resolves the PIN to an authorization (null = refused); a refused
 * PIN clears the entry and shows the error, an accepted one goes to [onSuccess].
 */
@Composable
fun PinPadDialog(
    title: String,
    subTitle: String,
    onVerify: suspend (String) -> EmployeeAuth?,
    onSuccess: (EmployeeAuth) -> Unit,
    onDismiss: () -> Unit,
) {
    var pin by remember { mutableStateOf("") }
    var error by remember { mutableStateOf(false) }
    var checking by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    Dialog(onDismissRequest = onDismiss) {
        HideSystemBars()
        Card {
            Column(
                modifier = Modifier.padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                if (subTitle.isNotBlank()) Text(subTitle, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Text("•".repeat(pin.length).ifEmpty { " " }, style = MaterialTheme.typography.headlineMedium)
                if (error) Text("Wrong PIN", color = MaterialTheme.colorScheme.error)
                listOf(listOf("1", "2", "3"), listOf("4", "5", "6"), listOf("7", "8", "9"), listOf("⌫", "0", "OK")).forEach { row ->
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        row.forEach { k ->
                            FilledTonalButton(
                                onClick = {
                                    error = false
                                    when (k) {
                                        "⌫" -> pin = pin.dropLast(1)
                                        "OK" -> if (pin.isNotEmpty() && !checking) {
                                            checking = true
                                            scope.launch {
                                                val auth = onVerify(pin)
                                                checking = false
                                                if (auth != null) onSuccess(auth) else { error = true; pin = "" }
                                            }
                                        }
                                        else -> if (pin.length < 8) pin += k
                                    }
                                },
                                modifier = Modifier.weight(1f).height(52.dp),
                            ) { Text(k) }
                        }
                    }
                }
                TextButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) { Text("Cancel") }
            }
        }
    }
}
