/*
 * Collects payment for a bill in a dialog whose top-level composable keeps every input as
 * remembered state. On each recomposition it works out the amount owed, the change, any MyKasih
 * top-up and whether adding or confirming is allowed, then hands both the raw holders and the
 * figures to PaymentDialogContent. The smaller composables each render one piece: cash with
 * quick-note chips, MyKasih with an optional top-up, a static QR or card confirmation, a HitPay QR
 * that creates a payment and polls it, and the list of split legs. SEN is the shared tolerance for
 * most "paid" and "enough" comparisons.
 */
package com.syterix.wipos.ui.pos

import android.graphics.Bitmap
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.syterix.wipos.hitpay.HitPayService
import com.syterix.wipos.model.PaymentLine
import com.syterix.wipos.ui.CustomerDisplayBridge
import com.syterix.wipos.ui.DuitNowQrCard
import com.syterix.wipos.ui.HideSystemBars
import com.syterix.wipos.util.formatMoney
import com.syterix.wipos.viewmodel.PosViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.math.ceil

/** Below half a sen an amount counts as paid. */
private const val SEN = 0.005

/**
 * The payment dialog: owns the inputs of [PaymentDialogContent] and works out its figures. Cash is
 * rounded to 5 sen (the checkout books the same rounding); in split mode each confirmed leg is
 * kept until the bill is settled, and a cash leg settles it once it covers the rounded rest.
 */
@Composable
fun PaymentDialog(
    total: Double,
    myKasihEnabled: Boolean,
    hitPayApiKey: String,
    hitPaySandbox: Boolean,
    onConfirm: (List<PaymentLine>) -> Unit,
    onDismiss: () -> Unit,
) {
    // Each holder is passed as a MutableState to PaymentDialogContent, so it can be written there
    // and the figures below are recomputed from it on the next recomposition; remember keeps the
    // values only while the dialog stays composed.
    val splitMode = remember { mutableStateOf(false) }
    val method = remember { mutableStateOf("CASH") }
    // The legs already taken in split mode; every paid sum below is read from this list.
    val completedLines = remember { mutableStateOf(emptyList<PaymentLine>()) }
    val tenderedInput = remember { mutableStateOf("") }
    val myKasihRef = remember { mutableStateOf("") }
    val myKasihBalanceInput = remember { mutableStateOf("") }
    val myKasihTopUpMethod = remember { mutableStateOf("CASH") }
    val myKasihTopUpTendered = remember { mutableStateOf("") }
    val splitAmountInput = remember { mutableStateOf("") }
    // Null until set; this composable only passes it and hitPaySplitInput on.
    val hitPaySplitAmount = remember { mutableStateOf<Double?>(null) }
    val hitPaySplitInput = remember { mutableStateOf("") }

    val split = splitMode.value
    val lines = completedLines.value
    // Legs are split into cash and everything else because only the cash share is rounded: cash is
    // checked against the rounded rest left after the non-cash legs.
    val nonCashPaid = lines.filter { it.method != "CASH" }.sumOf { it.amount }
    val cashPaid = lines.filter { it.method == "CASH" }.sumOf { it.amount }
    // Cash covering the rounded cash share settles the bill, as the checkout rounds that share.
    val cashSettles = lines.any { it.method == "CASH" } &&
        cashPaid >= PosViewModel.roundToFiveSen(total - nonCashPaid) - SEN
    // Outside split mode the whole total is owed, as no legs count. In split mode, a total of
    // 30.00 with a 10.00 card leg and a 5.00 cash leg leaves 15.00. Once cashSettles the result is
    // 0, and overpaid legs never make it negative.
    val remaining = when {
        !split -> total
        cashSettles -> 0.0
        else -> (total - nonCashPaid - cashPaid).coerceAtLeast(0.0)
    }
    // Needs at least one leg, so a zero total does not read as fully paid before any leg is taken.
    val remainingSettled = split && lines.isNotEmpty() && remaining < SEN
    val roundedRemaining = PosViewModel.roundToFiveSen(remaining)
    val tendered = tenderedInput.value.toDoubleOrNull() ?: 0.0
    // Change is measured against the rounded amount: 50.00 tendered on a rounded 42.35 gives 7.65,
    // and tendering less gives 0 rather than a negative value.
    val change = (tendered - roundedRemaining).coerceAtLeast(0.0)

    // MyKasih: a balance short of what is owed is topped up, by cash with change or by QR/card.
    val myKasihBalance = myKasihBalanceInput.value.toDoubleOrNull()
    // In split mode MyKasih pays only what is still owed; otherwise it pays the full total.
    val myKasihDue = if (split) remaining else total
    // A blank or unparsable balance gives null and so no top-up. For example, 40.00 due against a
    // 25.00 balance needs a 15.00 top-up, while a balance at or above the due amount gives 0.
    val topUpAmount = myKasihBalance?.let { (myKasihDue - it).coerceAtLeast(0.0) } ?: 0.0
    val hasTopUp = topUpAmount >= SEN
    // Only a cash top-up needs tendering. For QR or card the tender is taken to be the exact
    // top-up, so topUpChange is 0 and the readiness check passes. With 15.00 to top up and 20.00
    // in cash, topUpChange is 5.00.
    val topUpTendered = if (myKasihTopUpMethod.value == "CASH") myKasihTopUpTendered.value.toDoubleOrNull() ?: 0.0 else topUpAmount
    val topUpChange = (topUpTendered - topUpAmount).coerceAtLeast(0.0)
    // Ready needs a reference, a parsed balance and, when a top-up is due, enough tender for it
    // within half a sen; a top-up of 15.00 accepts 14.995 or more.
    val myKasihReady = myKasihRef.value.isNotBlank() && myKasihBalance != null && (!hasTopUp || topUpTendered >= topUpAmount - SEN)

    val splitAmountValue = splitAmountInput.value.toDoubleOrNull() ?: 0.0
    // Any cash above half a sen may be added as a leg, since cash can settle the bill. A QR or
    // card leg must be positive and at most the remaining amount plus half a sen, so with 15.00
    // owed, 15.004 passes and 15.01 does not.
    val canAddSplitLine = when (method.value) {
        "CASH" -> tendered >= SEN
        "MYKASIH" -> myKasihReady
        else -> splitAmountValue >= SEN && splitAmountValue <= remaining + SEN
    }
    // Confirming outright requires cash to cover the rounded amount within half a sen and MyKasih
    // to be ready; QR and card are never blocked here.
    val canConfirm = when (method.value) {
        "CASH" -> tendered >= roundedRemaining - SEN
        "MYKASIH" -> myKasihReady
        else -> true
    }
    // MyKasih is appended last, and only when enabled.
    val methods = listOf("CASH", "QR", "CARD") + (if (myKasihEnabled) listOf("MYKASIH") else emptyList())

    // The platform default width is turned off, so the 560 dp widthIn cap and the padding decide
    // the dialog's width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        HideSystemBars()
        Surface(
            modifier = Modifier.widthIn(max = 560.dp).padding(16.dp),
            shape = RoundedCornerShape(20.dp),
            tonalElevation = 6.dp,
        ) {
            // Scrolls vertically, so content taller than the window stays reachable.
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // hasHitPay is true whenever the API key is not blank; the key and sandbox flag
                // are passed on unchanged.
                PaymentDialogContent(
                    remaining = remaining,
                    remainingSettled = remainingSettled,
                    roundedRemaining = roundedRemaining,
                    tendered = tendered,
                    change = change,
                    total = total,
                    topUpAmount = topUpAmount,
                    topUpChange = topUpChange,
                    topUpTendered = topUpTendered,
                    hasTopUp = hasTopUp,
                    hasHitPay = hitPayApiKey.isNotBlank(),
                    hitpayApiKey = hitPayApiKey,
                    hitpaySandbox = hitPaySandbox,
                    onConfirm = onConfirm,
                    canAddSplitLine = canAddSplitLine,
                    canConfirm = canConfirm,
                    splitAmountValue = splitAmountValue,
                    myKasihBalance = myKasihBalance,
                    // Cash alone pays the rounded total.
                    displayTotal = if (method.value == "CASH") PosViewModel.roundToFiveSen(total) else total,
                    splitMode = splitMode,
                    method = method,
                    completedLines = completedLines,
                    tenderedInput = tenderedInput,
                    myKasihRef = myKasihRef,
                    myKasihBalanceInput = myKasihBalanceInput,
                    myKasihTopUpMethod = myKasihTopUpMethod,
                    myKasihTopUpTendered = myKasihTopUpTendered,
                    splitAmountInput = splitAmountInput,
                    hitPaySplitAmount = hitPaySplitAmount,
                    hitPaySplitInput = hitPaySplitInput,
                    methods = methods,
                    onDismiss = onDismiss,
                )
            }
        }
    }
}

// ── Parts ─────────────────────────────────────────────────────────────────────

/** The legs taken so far in split mode, each removable, and what is still owed. */
@Composable
internal fun SplitPaymentSummary(total: Double, settled: Boolean, lines: List<PaymentLine>, onRemove: (PaymentLine) -> Unit) {
    // Each leg shows its method, then its reference after a dot when it has one, its amount, and a
    // button that hands that very leg to onRemove.
    Column(Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 6.dp)) {
        lines.forEach { line ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    line.method + (if (line.reference.isNotBlank()) " · ${line.reference}" else ""),
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium,
                )
                Text("RM ${formatMoney(line.amount)}", style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                IconButton(onClick = { onRemove(line) }, modifier = Modifier.size(32.dp)) {
                    Icon(Icons.Filled.Close, contentDescription = "Remove payment", modifier = Modifier.size(16.dp))
                }
            }
        }
        // The footer reads "Fully paid" in the primary colour once settled; otherwise it shows the
        // total passed in, in the error colour.
        Text(
            if (settled) "Fully paid" else "Remaining: RM ${formatMoney(total)}",
            style = MaterialTheme.typography.titleSmall,
            color = if (settled) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
        )
    }
}

/** Cash: the amount due (after 5-sen rounding), what was tendered, quick notes and the change. */
@Composable
internal fun CashContent(
    total: Double,
    rounding: Double,
    tenderedText: String,
    tendered: Double,
    change: Double,
    onTenderedChange: (String) -> Unit,
    onQuickAmount: (Double) -> Unit,
) {
    // rounding is an offset added to total, so it may be negative; it is shown only when its size
    // reaches half a sen.
    val due = total + rounding
    Column(Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Amount due: RM ${formatMoney(due)}", style = MaterialTheme.typography.titleMedium)
        if (kotlin.math.abs(rounding) >= SEN) {
            Text("Rounding: RM ${formatMoney(rounding)}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // Only digits and dots get through the filter, so text such as "1.2.3" is still accepted
        // and, in PaymentDialog, parses to 0.
        OutlinedTextField(
            value = tenderedText,
            onValueChange = { v -> onTenderedChange(v.filter { it.isDigit() || it == '.' }) },
            label = { Text("Cash tendered") },
            prefix = { Text("RM ") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // Exact, then the next notes up from the amount due.
        val quick = (listOf(due) + listOf(5.0, 10.0, 20.0, 50.0, 100.0).map { ceil(due / it) * it })
            .filter { it > 0.0 }.distinct().take(4)
        // With 23.40 due the chips are 23.40, 25, 30 and 40. With 20.00 due the repeats collapse
        // to 20, 50 and 100. With nothing due every candidate is 0, so no chip shows.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            quick.forEach { amount -> AssistChip(onClick = { onQuickAmount(amount) }, label = { Text("RM ${formatMoney(amount)}") }) }
        }
        // The change turns the error colour only while some cash is entered but falls short of the
        // amount due by more than half a sen.
        Text(
            "Change: RM ${formatMoney(change)}",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
            color = if (tendered > 0.0 && tendered < due - SEN) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
        )
    }
}

/** MyKasih: the card reference and balance; a short balance asks for a top-up and its tender. */
@Composable
internal fun MyKasihContent(
    total: Double,
    ref: String,
    onRefChange: (String) -> Unit,
    balanceInput: String,
    onBalanceInputChange: (String) -> Unit,
    topUpMethod: String,
    onTopUpMethodChange: (String) -> Unit,
    topUpTenderedInput: String,
    onTopUpTenderedChange: (String) -> Unit,
    topUpAmount: Double,
    topUpChange: Double,
    topUpTendered: Double,
    hasTopUp: Boolean,
) {
    // total is only displayed as the amount due; every top-up figure arrives already worked out by
    // the caller.
    Column(Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Amount due: RM ${formatMoney(total)}", style = MaterialTheme.typography.titleMedium)
        OutlinedTextField(value = ref, onValueChange = onRefChange, label = { Text("MyKasih reference") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(
            value = balanceInput,
            onValueChange = { v -> onBalanceInputChange(v.filter { it.isDigit() || it == '.' }) },
            label = { Text("Card balance") },
            prefix = { Text("RM ") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // The top-up block appears only when the balance falls short. Inside it, the tender field
        // appears only for cash, since a QR or card top-up needs no tender.
        if (hasTopUp) {
            Text("Top-up: RM ${formatMoney(topUpAmount)}", style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.error)
            val topUpMethods = listOf("CASH", "QR", "CARD")
            SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
                topUpMethods.forEachIndexed { i, m ->
                    SegmentedButton(
                        selected = topUpMethod == m,
                        onClick = { onTopUpMethodChange(m) },
                        shape = SegmentedButtonDefaults.itemShape(index = i, count = topUpMethods.size),
                    ) { Text(m) }
                }
            }
            if (topUpMethod == "CASH") {
                OutlinedTextField(
                    value = topUpTenderedInput,
                    onValueChange = { v -> onTopUpTenderedChange(v.filter { it.isDigit() || it == '.' }) },
                    label = { Text("Top-up cash tendered") },
                    prefix = { Text("RM ") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Change appears once any top-up cash is entered, even while it is still short; it
                // reads 0 until the tender covers the top-up.
                if (topUpTendered > 0.0) Text("Change: RM ${formatMoney(topUpChange)}", style = MaterialTheme.typography.titleMedium)
            }
        }
    }
}

/** Split mode's HitPay leg: how much this QR charges, at most what is owed. */
@Composable
internal fun HitPaySplitAmountEntry(remaining: Double, input: String, onInputChange: (String) -> Unit, onGenerate: () -> Unit) {
    // Nothing here checks the amount; onGenerate runs on every press, whatever the input holds.
    Column(Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(
            value = input,
            onValueChange = { v -> onInputChange(v.filter { it.isDigit() || it == '.' }) },
            label = { Text("QR amount (max RM ${formatMoney(remaining)})") },
            prefix = { Text("RM ") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Button(onClick = onGenerate, modifier = Modifier.fillMaxWidth()) { Text("Generate QR") }
    }
}

/**
 * A dynamic DuitNow QR through HitPay for [amount], mirrored on the customer display, polled every
 * 3 s (up to 5 minutes) until paid; [onConfirm] gets the payment id. Leaving cancels the poll.
 */
@Composable
internal fun HitPayQrContent(amount: Double, apiKey: String, sandbox: Boolean, onConfirm: (String) -> Unit) {
    // Incrementing retry restarts the LaunchedEffect below, which creates a fresh payment.
    var retry by remember { mutableIntStateOf(0) }
    var state by remember { mutableStateOf<HitPayState>(HitPayState.Creating) }
    // Read through updated state, so a newer onConfirm is called without restarting the effect and
    // abandoning the payment.
    val confirm by rememberUpdatedState(onConfirm)
    // A new amount or retry cancels the running poll and creates a new payment, referenced by the
    // current time in milliseconds.
    LaunchedEffect(amount, retry) {
        state = HitPayState.Creating
        try {
            val payment = HitPayService.createPayment(apiKey, amount, "POS-${System.currentTimeMillis()}", sandbox)
            state = HitPayState.Active(payment.id, payment.qrCode)
            // A status call that throws counts as pending, so it uses up one attempt rather than
            // ending the poll; any status other than the three matched, unknown ones included,
            // keeps polling.
            repeat(100) {
                delay(3_000)
                when (val status = try { HitPayService.getStatus(apiKey, payment.id, sandbox) } catch (e: Exception) { "pending" }) {
                    "completed" -> { confirm(payment.id); return@LaunchedEffect }
                    "expired", "failed" -> { state = HitPayState.Failed("Payment $status. Please try again."); return@LaunchedEffect }
                }
            }
            // Reached only when none of the 100 polls returned a final status.
            state = HitPayState.Failed("Payment timed out. Please try again.")
        } catch (e: Exception) {
            // Errors from creating the payment end up here and show with a Retry button; a missing
            // message falls back to a generic text.
            state = HitPayState.Failed(e.message ?: "Connection error")
        }
    }
    // The customer scans from the second screen when there is one.
    DisposableEffect(state) {
        (state as? HitPayState.Active)?.let { CustomerDisplayBridge.showQr(it.qrCode, amount) }
        // Keyed on state, so every change first clears the previous QR and then shows the new one
        // only while Active; failing, retrying and leaving all clear it.
        onDispose { CustomerDisplayBridge.clearQr() }
    }
    Column(
        Modifier.fillMaxWidth().padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text("RM ${formatMoney(amount)}", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        when (val s = state) {
            is HitPayState.Creating -> CircularProgressIndicator()
            is HitPayState.Active -> {
                // Renders a 600 px bitmap off the main thread and restarts for a new qrCode; the
                // card receives null until it is ready.
                val bitmap by produceState<Bitmap?>(null, s.qrCode) {
                    value = withContext(Dispatchers.Default) { HitPayService.generateQrBitmap(s.qrCode, 600) }
                }
                DuitNowQrCard(bitmap, qrSize = 220.dp)
                Text("Waiting for payment…", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            is HitPayState.Failed -> {
                Text(s.message, color = MaterialTheme.colorScheme.error)
                // Retry is the only way out of a failure shown here.
                TextButton(onClick = { retry++ }) { Text("Retry") }
            }
        }
    }
}

/**
 * Static QR or card: the cashier takes the money outside the till and confirms it. In split mode
 * the leg's amount is entered here.
 */
@Composable
internal fun QrCardContent(method: String, total: Double, isSplit: Boolean, splitAmountInput: String, onSplitAmountChange: (String) -> Unit) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Only CARD gets the terminal instruction; any other method gets the QR text.
        Text(
            if (method == "CARD") "Charge the amount on the card terminal, then confirm."
            else "Have the customer scan the shop's QR and show the paid screen, then confirm.",
            style = MaterialTheme.typography.bodyMedium,
        )
        // In split mode, total is shown as the maximum for the leg's typed amount; otherwise it is
        // shown read-only as the amount to take.
        if (isSplit) {
            OutlinedTextField(
                value = splitAmountInput,
                onValueChange = { v -> onSplitAmountChange(v.filter { it.isDigit() || it == '.' }) },
                label = { Text("$method amount (max RM ${formatMoney(total)})") },
                prefix = { Text("RM ") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
        } else {
            Spacer(Modifier.height(4.dp))
            Text("Amount: RM ${formatMoney(total)}", style = MaterialTheme.typography.titleMedium)
        }
    }
}
