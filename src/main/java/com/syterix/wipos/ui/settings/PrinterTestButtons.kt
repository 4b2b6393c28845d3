/*
 * Renders two full-width outlined buttons that pass the current draft settings to the test-print
 * and drawer-kick callbacks. Both buttons use the same enabled rule: a non-blank printer address
 * and no test in progress. A hint appears when the address is blank.
 */
package com.syterix.wipos.ui.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.viewmodel.TestPrintState

@Composable
fun PrinterTestButtons(
    draft: AppSettings,
    testPrintState: TestPrintState,
    onTestPrint: (AppSettings) -> Unit,
    onTestDrawerKick: (AppSettings) -> Unit
) {
    // A whitespace-only address counts as missing. For example, "  " gives false, which disables
    // both buttons and shows the hint.
    val hasIp = draft.printerAddress.isNotBlank()
    // Only the Loading state counts as testing. Any other TestPrintState value re-enables the
    // buttons.
    val isTesting = testPrintState is TestPrintState.Loading

    OutlinedButton(onClick = { onTestPrint(draft) }, modifier = Modifier.fillMaxWidth(), enabled = hasIp && !isTesting, colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.primary)) { PrinterTestPrintLabel(isTesting) }

    // The hint sits under the test-print button only. The drawer-kick button is disabled for the
    // same reason but has no text of its own.
    if (!hasIp) {
        Text(
            text = "Enter a printer address above to enable test print.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    Spacer(Modifier.height(8.dp))

    // Uses the same hasIp && !isTesting rule as the test-print button, so a Loading state blocks
    // both actions at once.
    OutlinedButton(
        onClick = { onTestDrawerKick(draft) },
        modifier = Modifier.fillMaxWidth(),
        enabled = hasIp && !isTesting,
        colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.primary)
    ) { PrinterTestDrawerKickLabel(isTesting) }
}
