/*
 * Renders the payment dialog body, which turns the caller's amounts and input states into a list
 * of PaymentLine values. The caller computes every figure, such as remaining, tendered, change and
 * the top-up amounts, and owns each MutableState. This composable reads those states, writes the
 * user's edits back to them, and chooses which per-method panel to show. In single mode the footer
 * button sends one set of lines straight to onConfirm. In split mode each press appends lines to
 * completedLines, and once remainingSettled is true the same button hands the whole list to
 * onConfirm. A mode switch, a method switch and each added split leg all clear the same eight
 * input states, so no entry carries over into the next leg.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.syterix.wipos.model.PaymentLine

/**
 * Body of the payment dialog.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun PaymentDialogContent(
    remaining: Double,
    remainingSettled: Boolean,
    roundedRemaining: Double,
    tendered: Double,
    change: Double,
    total: Double,
    topUpAmount: Double,
    topUpChange: Double,
    topUpTendered: Double,
    hasTopUp: Boolean,
    hasHitPay: Boolean,
    hitpayApiKey: String,
    hitpaySandbox: Boolean,
    onConfirm: (List<PaymentLine>) -> Unit,
    canAddSplitLine: Boolean,
    canConfirm: Boolean,
    splitAmountValue: Double,
    myKasihBalance: Double?,
    displayTotal: Double,
    splitMode: MutableState<Boolean>,
    method: MutableState<String>,
    completedLines: MutableState<List<PaymentLine>>,
    tenderedInput: MutableState<String>,
    myKasihRef: MutableState<String>,
    myKasihBalanceInput: MutableState<String>,
    myKasihTopUpMethod: MutableState<String>,
    myKasihTopUpTendered: MutableState<String>,
    splitAmountInput: MutableState<String>,
    hitPaySplitAmount: MutableState<Double?>,
    hitPaySplitInput: MutableState<String>,
    methods: List<String>,
    onDismiss: () -> Unit,
) {
    // Stacks the header, the split switch, the split summary (split mode only), the method picker
    // and its panel (hidden once a split is settled), and the footer buttons.
    Column {
        // Header
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("Payment", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Column(horizontalAlignment = Alignment.End) {
                Text("TOTAL", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                // Split mode shows the full total, while single mode shows the caller-supplied
                // displayTotal. String.format with "%.2f" prints two decimals, so 12.5 becomes
                // "12.50", and it uses the default locale's decimal separator.
                Text(
                    "RM ${String.format("%.2f", if (splitMode.value) total else displayTotal)}",
                    style = MaterialTheme.typography.headlineMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.ExtraBold,
                )
            }
        }

        HorizontalDivider()

        // Split toggle: switching mode starts over with a clean set of inputs
        val toggleSplit: (Boolean) -> Unit = { checked ->
            splitMode.value = checked
            method.value = "CASH"
            completedLines.value = emptyList()
            tenderedInput.value = ""
            myKasihRef.value = ""
            myKasihBalanceInput.value = ""
            myKasihTopUpMethod.value = "CASH"
            myKasihTopUpTendered.value = ""
            splitAmountInput.value = ""
            hitPaySplitAmount.value = null
            hitPaySplitInput.value = ""
        }
        // Besides the inputs, toggleSplit sets method back to CASH and empties completedLines.
        // Turning the switch off and on again mid-split therefore drops every leg already
        // recorded.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("Split into multiple payments", style = MaterialTheme.typography.bodyMedium)
            // The same toggleSplit lambda runs for both directions of the switch.
            Switch(checked = splitMode.value, onCheckedChange = toggleSplit)
        }

        // Completed lines
        if (splitMode.value) {
            // The summary gets remaining rather than total as its total. onRemove uses List minus,
            // which removes only the first element equal to the tapped line.
            SplitPaymentSummary(
                total = remaining,
                settled = remainingSettled,
                lines = completedLines.value,
                onRemove = { line -> completedLines.value = completedLines.value - line },
            )
        }

        HorizontalDivider()

        // Method picker + input — hidden when split is fully settled
        if (!(splitMode.value && remainingSettled)) {
            SingleChoiceSegmentedButtonRow(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            ) {
                // Picking a segment clears all method-specific inputs but leaves completedLines
                // alone. Changing method between split legs keeps the legs already added.
                methods.forEachIndexed { index, m ->
                    SegmentedButton(
                        selected = method.value == m,
                        onClick = {
                            method.value = m
                            tenderedInput.value = ""
                            myKasihRef.value = ""
                            myKasihBalanceInput.value = ""
                            myKasihTopUpMethod.value = "CASH"
                            myKasihTopUpTendered.value = ""
                            splitAmountInput.value = ""
                            hitPaySplitAmount.value = null
                            hitPaySplitInput.value = ""
                        },
                        shape = SegmentedButtonDefaults.itemShape(index = index, count = methods.size),
                    ) {
                        Text(m)
                    }
                }
            }

            // CASH gets its rounding as roundedRemaining minus remaining; for example, 10.03 owed
            // rounded to 10.05 gives 0.02. Quick-amount taps are stored back as two-decimal text,
            // so the field and the parsed tendered value stay in the same format.
            HorizontalDivider()

            // Per-method input panel
            when (method.value) {
                "CASH" -> CashContent(
                    total = remaining,
                    rounding = roundedRemaining - remaining,
                    tenderedText = tenderedInput.value,
                    tendered = tendered,
                    change = change,
                    onTenderedChange = { tenderedInput.value = it },
                    onQuickAmount = { amount -> tenderedInput.value = String.format("%.2f", amount) },
                )
                "MYKASIH" -> MyKasihContent(
                    // In split mode MyKasih settles what is still owed, like the other methods.
                    total = if (splitMode.value) remaining else total,
                    ref = myKasihRef.value,
                    onRefChange = { myKasihRef.value = it },
                    balanceInput = myKasihBalanceInput.value,
                    onBalanceInputChange = { myKasihBalanceInput.value = it },
                    topUpMethod = myKasihTopUpMethod.value,
                    onTopUpMethodChange = { myKasihTopUpMethod.value = it },
                    topUpTenderedInput = myKasihTopUpTendered.value,
                    onTopUpTenderedChange = { myKasihTopUpTendered.value = it },
                    topUpAmount = topUpAmount,
                    topUpChange = topUpChange,
                    topUpTendered = topUpTendered,
                    hasTopUp = hasTopUp,
                )
                "QR" -> {
                    // With a HitPay key configured, show the dynamic HitPay QR
                    // (whole cart in single mode, the generated split amount in
                    // split mode) instead of the static QR card.
                    if (hasHitPay) {
                        // In split mode the HitPay flow has two stages: first an amount is
                        // entered, then a QR is shown for that fixed amount. hitPaySplitAmount
                        // being null selects the entry stage.
                        if (splitMode.value) {
                            val genAmount = hitPaySplitAmount.value
                            if (genAmount == null) {
                                // onGenerate accepts an amount only if it parses and lies in (0,
                                // remaining]. With 30.00 remaining, "35", "0" and "abc" are
                                // ignored with no message, while "20" stores 20.0 and switches to
                                // the QR stage.
                                HitPaySplitAmountEntry(
                                    remaining = remaining,
                                    input = hitPaySplitInput.value,
                                    onInputChange = { hitPaySplitInput.value = it },
                                    onGenerate = {
                                        val amount = hitPaySplitInput.value.toDoubleOrNull()
                                        if (amount != null && amount > 0 && amount <= remaining) {
                                            hitPaySplitAmount.value = amount
                                        }
                                    },
                                )
                            } else {
                                Column(horizontalAlignment = Alignment.Start) {
                                    // A HitPay confirmation adds its own QR leg for genAmount with
                                    // the returned reference, without the footer button. It then
                                    // clears hitPaySplitAmount, so the next render shows amount
                                    // entry again for the next leg.
                                    HitPayQrContent(
                                        amount = genAmount,
                                        apiKey = hitpayApiKey,
                                        sandbox = hitpaySandbox,
                                        onConfirm = { ref ->
                                            completedLines.value = completedLines.value +
                                                PaymentLine(method = "QR", amount = genAmount, reference = ref)
                                            tenderedInput.value = ""
                                            myKasihRef.value = ""
                                            myKasihBalanceInput.value = ""
                                            myKasihTopUpMethod.value = "CASH"
                                            myKasihTopUpTendered.value = ""
                                            splitAmountInput.value = ""
                                            hitPaySplitAmount.value = null
                                            hitPaySplitInput.value = ""
                                        },
                                    )
                                    // Clear drops only the generated amount. hitPaySplitInput
                                    // keeps its text, so the entry field comes back pre-filled.
                                    TextButton(
                                        onClick = { hitPaySplitAmount.value = null },
                                        modifier = Modifier.fillMaxWidth(),
                                    ) { Text("Clear") }
                                }
                            }
                        } else {
                            // In single mode HitPay charges the whole total and calls onConfirm
                            // directly with one QR line carrying the payment reference.
                            HitPayQrContent(
                                amount = total,
                                apiKey = hitpayApiKey,
                                sandbox = hitpaySandbox,
                                onConfirm = { ref ->
                                    onConfirm(listOf(PaymentLine(method = "QR", amount = total, reference = ref)))
                                },
                            )
                        }
                    } else {
                        // Without a HitPay key, QR uses the same static card as other methods,
                        // sized from remaining and taking a typed split amount in split mode.
                        QrCardContent(
                            method = "QR",
                            total = remaining,
                            isSplit = splitMode.value,
                            splitAmountInput = splitAmountInput.value,
                            onSplitAmountChange = { splitAmountInput.value = it },
                        )
                    }
                }
                else -> {
                    // Any method name other than CASH, MYKASIH or QR falls through to the static
                    // card, labelled with that name.
                    QrCardContent(
                        method = method.value,
                        total = remaining,
                        isSplit = splitMode.value,
                        splitAmountInput = splitAmountInput.value,
                        onSplitAmountChange = { splitAmountInput.value = it },
                    )
                }
            }

            HorizontalDivider()
        }

        // Footer actions
        val isAddPaymentLabel = splitMode.value && !remainingSettled
        // HitPay QR handles its own confirmation — hide the footer button for an unsettled split
        val showPrimary = !splitMode.value || remainingSettled || method.value != "QR" || !hasHitPay
        // From showPrimary above, the footer button is hidden only when all four hold: split mode,
        // not settled, method QR, and HitPay present. In that case the QR panel records the leg
        // itself.
        val buttonLabel = if (isAddPaymentLabel) "Add Payment" else "Confirm Payment"
        // Split mode enables the button either to finish a settled split or to add a leg when the
        // caller says one is valid. Single mode relies only on canConfirm.
        val buttonEnabled = if (splitMode.value) {
            remainingSettled || canAddSplitLine
        } else {
            canConfirm
        }
        // A settled split passes completedLines unchanged. Otherwise the current method's input
        // becomes one or two lines, which are either appended or confirmed depending on mode.
        val confirmAction: () -> Unit = {
            if (splitMode.value && remainingSettled) {
                onConfirm(completedLines.value)
            } else {
                // A split CASH leg is capped at what is owed: with 25.00 owed, tendering 10
                // records 10.00 and tendering 50 records 25.00. A single CASH payment always
                // records roundedRemaining. For MYKASIH, a due of 40 with a 15 top-up gives a card
                // line of 25 and a top-up line of 15. Other methods use splitAmountValue in split
                // mode and total otherwise.
                val lines = when (method.value) {
                    "CASH" -> listOf(PaymentLine(
                        method = "CASH",
                        amount = if (splitMode.value) minOf(tendered, roundedRemaining) else roundedRemaining,
                        tendered = tendered,
                        change = change,
                    ))
                    "MYKASIH" -> {
                        // The card pays what is owed (the rest of a split) up to its balance; a
                        // top-up pays the shortfall as a leg of its own, with its tendered and change.
                        val due = if (splitMode.value) remaining else total
                        // listOfNotNull drops the null top-up entry, so without a top-up only the
                        // card line is returned.
                        listOfNotNull(
                            PaymentLine(
                                method = "MYKASIH",
                                amount = due - (if (hasTopUp) topUpAmount else 0.0),
                                reference = myKasihRef.value,
                            ),
                            if (hasTopUp) PaymentLine(
                                method = myKasihTopUpMethod.value,
                                amount = topUpAmount,
                                tendered = topUpTendered,
                                change = topUpChange,
                            ) else null,
                        )
                    }
                    else -> listOf(PaymentLine(
                        method = method.value,
                        amount = if (splitMode.value) splitAmountValue else total,
                    ))
                }
                // A split leg is recorded and the dialog stays open. The inputs are cleared but
                // the chosen method is kept, ready for the next leg.
                if (splitMode.value) {
                    completedLines.value = completedLines.value + lines
                    tenderedInput.value = ""
                    myKasihRef.value = ""
                    myKasihBalanceInput.value = ""
                    myKasihTopUpMethod.value = "CASH"
                    myKasihTopUpTendered.value = ""
                    splitAmountInput.value = ""
                    hitPaySplitAmount.value = null
                    hitPaySplitInput.value = ""
                } else {
                    // Single mode finishes here with one onConfirm call carrying the whole line
                    // list.
                    onConfirm(lines)
                }
            }
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Cancel is always shown. It calls onDismiss and leaves every state as it is.
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.height(48.dp),
            ) {
                Text("Cancel")
            }
            if (showPrimary) {
                // weight(1f) lets the primary button fill whatever width Cancel leaves.
                Button(
                    onClick = confirmAction,
                    modifier = Modifier.weight(1f).height(48.dp),
                    enabled = buttonEnabled,
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary,
                    ),
                ) {
                    Text(buttonLabel)
                }
            }
        }
    }
}
