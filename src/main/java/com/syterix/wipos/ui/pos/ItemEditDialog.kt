/*
 * Edits one cart line in a dialog: quantity, line discount as an amount or a percent, unit price,
 * and selected additional charges. ItemEditDialog seeds one remembered MutableState per field from
 * the CartItem and hands the holders themselves to ItemEditDialogContent, so both sides read and
 * write the same values. It derives the stock flags from the typed quantity on each recomposition.
 * A separate passcode AlertDialog can flip the shared priceUnlocked state. The content's apply
 * callback is reshaped into the caller's onApply signature, with the variant name and quantity
 * taken from the item.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

import com.syterix.wipos.db.entities.AdditionalCharge
import com.syterix.wipos.db.relations.AdditionalChargeGroupWithCharges
import com.syterix.wipos.model.CartItem
import com.syterix.wipos.ui.HideSystemBars
import com.syterix.wipos.ui.theme.WiPOSTheme
import com.syterix.wipos.util.formatMoney

/**
 * stockBalance, backorderEnabled and stockUntracked only feed the stock flags, and adminPasscode
 * and canOverridePrice only set the initial price lock and the passcode check; the three callbacks
 * are owned by the caller, which closes the dialog.
 */
@Composable
fun ItemEditDialog(
    item: CartItem,
    stockBalance: Double? = null,   // null = stock not checked
    backorderEnabled: Boolean = true,
    stockUntracked: Boolean = false,
    adminPasscode: String = "",         // empty = no passcode required
    canOverridePrice: Boolean = false,  // permission to override price without passcode
    chargeGroups: List<AdditionalChargeGroupWithCharges> = emptyList(),
    onDismiss: () -> Unit,
    onApply: (qty: Double, discount: Double, discountPercent: Double, discountDesc: String, unitPrice: Double, additionalChargeIds: Set<Long>, variantDescription: String, unitsPerBox: Double) -> Unit,
    onRemove: () -> Unit
) {
    // Every remember here has no key, so each field is seeded from item once, when the dialog
    // enters composition, and is not refreshed if a different item is passed later.
    val qtyTextState      = remember { mutableStateOf(qtyToDisplay(item.qty)) }
    var qtyText by qtyTextState
    // Percent mode is chosen only when the stored percent is positive; a line with both fields at
    // zero opens in amount mode with an empty input.
    val discountIsPercentState  = remember { mutableStateOf(item.lineDiscountPercent > 0.0) }
    var discountIsPercent by discountIsPercentState
    val discountInputState  = remember {
        mutableStateOf(
            when {
                // Percent wins over amount: lineDiscountPercent 12.5 seeds "12.50" in percent mode
                // even if lineDiscount is also set.
                item.lineDiscountPercent > 0.0 -> "%.2f".format(item.lineDiscountPercent)
                item.lineDiscount > 0.0        -> "%.2f".format(item.lineDiscount)
                else                           -> ""
            }
        )
    }
    var discountInput by discountInputState
    val discountDescState  = remember { mutableStateOf(item.lineDiscountDesc) }
    var discountDesc by discountDescState
    // Price is locked when a passcode is required and the cashier has no admin override permission
    val priceUnlockedState  = remember { mutableStateOf(adminPasscode.isBlank() || canOverridePrice) }
    var priceUnlocked by priceUnlockedState
    val priceInputState   = remember { mutableStateOf("%.2f".format(item.unitPrice)) }
    var priceInput by priceInputState
    val showPasscodeDialogState  = remember { mutableStateOf(false) }
    var showPasscodeDialog by showPasscodeDialogState
    val passcodeInputState  = remember { mutableStateOf("") }
    var passcodeInput by passcodeInputState
    val passcodeErrorState  = remember { mutableStateOf(false) }
    var passcodeError by passcodeErrorState

    // Holds the ids of the charges ticked for this line, starting from the ids already on the
    // item.
    val selectedChargeIdsState  = remember { mutableStateOf(item.additionalChargeIds) }
    var selectedChargeIds by selectedChargeIdsState
    // Groups whose isActive is false are dropped before reaching the content; the filter reruns on
    // every recomposition.
    val activeChargeGroups = chargeGroups.filter { it.group.isActive }

    // Inline stock feedback — recomputed on every qty change, no extra state needed
    val parsedQty      = qtyText.toDoubleOrNull() ?: item.qty
    // An unparsable or empty quantity falls back to item.qty, so stock flags never go blank while
    // typing. Quantity is in variant units, so 3 boxes with variantQty 6 is 18 stock units.
    val parsedStockQty = parsedQty * item.variantQty
    // Stock only limits the line when a balance is known, backorders are off and the item is
    // tracked; otherwise both flags below are false.
    val stockEnforced  = stockBalance != null && !backorderEnabled && !stockUntracked
    // Balance is floored at zero here, so with a balance of -2 every quantity of 0 or more reports
    // the limit. With balance 18 and 18 units the limit is reached.
    val atStockLimit   = stockEnforced && parsedStockQty >= (stockBalance ?: 0.0).coerceAtLeast(0.0)   // ≥ because one more unit would exceed
    // Compares against the raw balance: 18 units on a balance of 18 is not over, 19 is.
    val wouldExceedStock = stockEnforced && parsedStockQty > (stockBalance ?: 0.0)   // strict > for error state

    // The content's apply callback is adapted here: the percent is forwarded only when its
    // discount type is "PERCENT" and is 0.0 otherwise, a null description becomes empty, the
    // content's last argument is dropped, and variant name and quantity are passed through from
    // item unchanged.
    Dialog(onDismissRequest = onDismiss) {
        HideSystemBars()
        // Bounded, not filling: text fields filling a platform-width dialog re-measure it without
        // end (seen under Robolectric).
        Surface(
            modifier = Modifier.widthIn(max = 560.dp),
            shape  = RoundedCornerShape(16.dp),
            tonalElevation = 6.dp
        ) {
            // The content's apply works the percent discount out on the price it applies, an
            // overridden one included.
            ItemEditDialogContent(
                item              = item,
                stockBalance      = stockBalance,
                stockUntracked    = stockUntracked,
                backorderEnabled  = backorderEnabled,
                wouldExceedStock  = wouldExceedStock,
                parsedStockQty    = parsedStockQty,
                activeChargeGroups = activeChargeGroups,
                atStockLimit      = atStockLimit,
                qtyText           = qtyTextState,
                adminPasscode     = adminPasscode,
                canOverridePrice  = canOverridePrice,
                priceUnlocked     = priceUnlockedState,
                priceInput        = priceInputState,
                passcodeInput     = passcodeInputState,
                passcodeError     = passcodeErrorState,
                showPasscodeDialog = showPasscodeDialogState,
                discountIsPercent = discountIsPercentState,
                discountInput     = discountInputState,
                discountDesc      = discountDescState,
                selectedChargeIds = selectedChargeIdsState,
                onRemove          = { onRemove() },
                onDismiss         = onDismiss,
                onApply           = { qty, price, discountAmount, discountType, discountValue, chargeIds, desc, _ ->
                    onApply(
                        qty,
                        discountAmount,
                        if (discountType == "PERCENT") discountValue else 0.0,
                        desc.orEmpty(),
                        price,
                        chargeIds,
                        item.variantName,
                        item.variantQty,
                    )
                },
            ).Content()
        }
    }

    // Shown only while showPasscodeDialog is true; in the code here that flag becomes true only
    // through the state holder shared with the content.
    if (showPasscodeDialog) {
        AlertDialog(
            onDismissRequest = { showPasscodeDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    if (passcodeInput == adminPasscode) {
                        // Exact string match unlocks the price, then clears the typed passcode and
                        // error and closes this dialog; the main dialog stays open.
                        priceUnlocked   = true
                        passcodeInput   = ""
                        passcodeError   = false
                        showPasscodeDialog = false
                    } else {
                        // A mismatch keeps the dialog and the typed text so the cashier can
                        // correct it; Cancel above only hides the dialog and leaves both values in
                        // state.
                        passcodeError = true
                    }
                }) { Text("Confirm") }
            },
            dismissButton = {
                TextButton(onClick = {
                    showPasscodeDialog = false
                }) { Text("Cancel") }
            },
            title = { Text("Enter Admin Passcode") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Any keystroke clears the error flag, so "Incorrect passcode" shows only
                    // until the next edit.
                    OutlinedTextField(
                        value = passcodeInput,
                        onValueChange = { passcodeError = false; passcodeInput = it },
                        label = { Text("Passcode") },
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                        isError = passcodeError,
                        supportingText = if (passcodeError) {
                            { Text("Incorrect passcode", color = MaterialTheme.colorScheme.error) }
                        } else null,
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
        )
    }
}

/**
 * Whole numbers drop the decimal part: 2.0 shows "2", while 2.5 keeps Kotlin's default form "2.5".
 */
internal fun qtyToDisplay(qty: Double): String =
    if (qty == qty.toLong().toDouble()) qty.toLong().toString() else "$qty"

/**
 * A "PERCENT" charge is a share of the unit price: value 10 on 25.0 gives 2.5. Any other value
 * type is a fixed amount.
 */
private fun resolveChargeAmount(charge: AdditionalCharge, unitPrice: Double): Double =
    if (charge.valueType == "PERCENT") charge.value * unitPrice / 100.0
    else charge.value

/**
 * Percent charges show the rounded percent and the resolved money amount together, for example
 * "10%, " followed by formatMoney(2.5); fixed charges show only formatMoney of their value.
 */
private fun chargeAmountLabel(charge: AdditionalCharge, unitPrice: Double): String =
    if (charge.valueType == "PERCENT")
        "${"%.0f".format(charge.value)}%, ${formatMoney(resolveChargeAmount(charge, unitPrice))}"
    else
        formatMoney(charge.value)

@Preview(showBackground = true)
@Composable
private fun ItemEditDialogPreview() {
    WiPOSTheme {
    }
}
