/*
 * Renders a close-counter dialog that lays out a report's times and totals as label/value rows,
 * takes a typed cash count and shows how far it is from expected cash. Both close buttons call one
 * submit routine that moves a remembered state from IDLE to SUBMITTING, then to SUCCESS, and
 * dismisses half a second later. A thrown exception returns the state to IDLE and shows an error
 * message. The clicked button is remembered so only that one shows the spinner or check mark,
 * while tapping outside the dialog and Cancel do nothing until the state is IDLE again.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.syterix.wipos.model.CloseCounterReport
import com.syterix.wipos.ui.theme.statusGood

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException

import kotlin.math.abs

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Shows the counter summary and lets the cashier enter actual cash counted.
 *
 * "Print & Close" — runs [onPrintAndClose] with the counted cash.
 * "Close" — runs [onClose] with the counted cash.
 *
 * Over / Short is shown for informational purposes only and does NOT block close.
 * Action buttons launch the suspend callback in the composition's coroutine scope.
 */
@Composable
fun CloseCounterDialog(
    report: CloseCounterReport,
    onPrintAndClose: suspend (Double) -> Unit,
    onClose: suspend (Double) -> Unit,
    onDismiss: () -> Unit,
) {
    // Remembered so the formatter is not rebuilt on every recomposition; it uses the device's
    // default locale.
    val fmt = remember { SimpleDateFormat("dd/MM/yyyy  HH:mm", Locale.getDefault()) }
    val scope = rememberCoroutineScope()

    // Kept as raw text so partial input such as "12." can stay in the field until the next
    // keystroke.
    var actualCash by remember { mutableStateOf("") }
    var submitState by remember { mutableStateOf(SubmitState.IDLE) }
    var activeButton by remember { mutableStateOf<SubmitButton?>(null) }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // Null for an empty field or a lone "."; "12." parses to 12.0.
    val actualAmount = actualCash.toDoubleOrNull()
    // For example, a count of 95.50 against 100.00 expected gives -4.50.
    val overShort = actualAmount?.let { it - report.expectedCash }

    val isIdle = submitState == SubmitState.IDLE
    // Requiring IDLE disables both action buttons while a submit is running, so a second click
    // cannot launch a second call.
    val canProceed = actualAmount != null && isIdle

    // The lambda reads the current state each time it runs, so tapping outside during submission
    // or the success pause is ignored.
    val dismissOnOut = remember(onDismiss) { { if (submitState == SubmitState.IDLE) onDismiss() } }

    // Shared submit logic used by both buttons.
    fun submit(button: SubmitButton, action: suspend (Double) -> Unit) {
        // These are set before the coroutine starts so the next recomposition already shows the
        // spinner and disabled buttons.
        activeButton = button
        submitState = SubmitState.SUBMITTING
        errorMessage = null
        scope.launch {
            try {
                // The amount is the one captured when the button was clicked; the 0.0 fallback is
                // unreachable while the buttons require a parsed amount.
                action(actualAmount ?: 0.0)
                submitState = SubmitState.SUCCESS
                // The check mark stays visible for 500 ms, and Cancel stays disabled because the
                // state is not IDLE.
                delay(500)
                onDismiss()
            } catch (e: CancellationException) {
                // Cancellation of the scope, for example when the dialog leaves composition, is
                // passed on rather than reported as a failure.
                throw e
            } catch (e: Exception) {
                // Returning to IDLE re-enables the buttons so the cashier can retry; the
                // exception's message is shown when it has one.
                submitState = SubmitState.IDLE
                activeButton = null
                errorMessage = e.message ?: "Failed to close counter. Please try again."
            }
        }
    }

    AlertDialog(
        onDismissRequest = dismissOnOut,
        confirmButton = {
            Button(
                onClick = { submit(SubmitButton.PRINT_AND_CLOSE, onPrintAndClose) },
                enabled = canProceed,
            ) {
                // Only the button that started the submit receives the live state; the other keeps
                // showing its plain label.
                SubmitButtonContent("Print & Close", submitState.takeIf { activeButton == SubmitButton.PRINT_AND_CLOSE } ?: SubmitState.IDLE)
            }
        },
        dismissButton = {
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                TextButton(
                    onClick = { submit(SubmitButton.CLOSE, onClose) },
                    enabled = canProceed,
                ) {
                    SubmitButtonContent("Close", submitState.takeIf { activeButton == SubmitButton.CLOSE } ?: SubmitState.IDLE)
                }
                // Cancel closes without calling either close callback.
                TextButton(onClick = onDismiss, enabled = isIdle) { Text("Cancel") }
            }
        },
        title = { Text("Close Counter") },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // The timestamps are passed to Date, which reads them as epoch milliseconds.
                SummaryRow("Opened", fmt.format(Date(report.openedAt)))
                SummaryRow("Closed", fmt.format(Date(report.closedAt)))
                SummaryRow("Transactions", report.txCount.toString())

                HorizontalDivider()

                // "%.2f" rounds to two decimals using the default locale.
                SummaryRow("Cash Sales", "RM ${"%.2f".format(report.cashTotal)}")
                SummaryRow("QR Sales",   "RM ${"%.2f".format(report.qrTotal)}")
                SummaryRow("Card Sales", "RM ${"%.2f".format(report.cardTotal)}")
                SummaryRow("Total Discounts", "RM ${"%.2f".format(report.totalDiscount)}")

                HorizontalDivider()

                SummaryRow("Net Sales", "RM ${"%.2f".format(report.netTotal)}", bold = true)

                HorizontalDivider()

                SummaryRow("Opening Cash", "RM ${"%.2f".format(report.openingCash)}")
                // The Cash In and Cash Out rows appear only for positive amounts; a cash-out
                // amount is shown with a leading minus sign.
                if (report.cashIn > 0)  SummaryRow("Cash In",  "+RM ${"%.2f".format(report.cashIn)}")
                if (report.cashOut > 0) SummaryRow("Cash Out", "-RM ${"%.2f".format(report.cashOut)}")
                SummaryRow("Expected Cash", "RM ${"%.2f".format(report.expectedCash)}", bold = true)

                Spacer(Modifier.height(8.dp))

                // The filter accepts digits with an optional dot and up to two decimals, such as
                // "12.34", ".5" or "12."; input like "12.345" or "1,2" is rejected, so the field
                // keeps its previous text.
                val cashChanged = remember { { v: String ->
                    if (v.isEmpty() || v.matches(Regex("^(\\d+)?\\.?\\d{0,2}$"))) actualCash = v
                } }

                OutlinedTextField(
                    value = actualCash,
                    onValueChange = cashChanged,
                    label = { Text("Actual Cash Counted (RM)") },
                    placeholder = { Text("0.00") },
                    isError = actualCash.isNotEmpty() && actualAmount == null,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )

                if (actualAmount != null) {
                    // This is non-null because overShort is derived from the same non-null amount.
                    val diff = overShort!!
                    // A ±0.005 band absorbs floating-point error, so a difference of 1e-12 shows
                    // as Balanced and 0.01 as Over.
                    val (label, color) = when {
                        diff >  0.005 -> "Over"  to statusGood
                        diff < -0.005 -> "Short" to MaterialTheme.colorScheme.error
                        else          -> "Balanced" to MaterialTheme.colorScheme.onSurface
                    }
                    // The absolute value is shown because the label already gives the direction.
                    SummaryRow(label, "RM ${"%.2f".format(abs(diff))}", bold = true, valueColor = color)
                }

                errorMessage?.let {
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = it,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }
        },
    )
}

/**
 * Stacks the label with a 16 dp spinner while submitting or an 18 dp check mark on success; the
 * label turns transparent but keeps its width.
 */
@Composable
internal fun SubmitButtonContent(label: String, state: SubmitState) {
    Box(contentAlignment = Alignment.Center) {
        // Invisible label reserves the button's natural width so swapping to the spinner
        // does not shrink the button or shift the sibling.
        Text(label, color = if (state == SubmitState.IDLE) LocalContentColor.current else Color.Transparent)
        when (state) {
            SubmitState.SUBMITTING -> CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                color = LocalContentColor.current,
                strokeWidth = 2.dp,
            )
            SubmitState.SUCCESS -> Icon(
                imageVector = Icons.Default.Check,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = LocalContentColor.current,
            )
            SubmitState.IDLE -> {}
        }
    }
}

/**
 * Places the label at the left edge and the value at the right; bold applies to both texts, and
 * the default Unspecified color leaves the value in the style's normal color.
 */
@Composable
private fun SummaryRow(
    label: String,
    value: String,
    bold: Boolean = false,
    valueColor: Color = Color.Unspecified,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.bodySmall,
            fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
        )
        Text(
            text = value,
            style = MaterialTheme.typography.bodySmall,
            fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
            color = valueColor,
        )
    }
}
