/*
 * Renders the body of a cart-line edit dialog, where the quantity, unit price, item discount and
 * per-group extra charges of one cart item can be changed. Every editable value lives in a
 * MutableState handed in through the constructor, so the controls write straight into state the
 * caller holds. Stock figures and flags arrive already computed and only drive warnings and
 * whether buttons are enabled. Apply reads the current state, turns it into numbers and passes
 * them to onApply before closing; Remove calls onRemove and then closes.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.syterix.wipos.db.relations.AdditionalChargeGroupWithCharges
import com.syterix.wipos.model.CartItem

import kotlin.math.floor

/**
 * Holds no state of its own: the MutableState parameters are read and written in place, and the
 * other values are fixed for this instance, so stock flags such as atStockLimit and
 * wouldExceedStock only change when the caller builds a new instance with fresh values.
 */
class ItemEditDialogContent(
    private val item: CartItem,
    private val stockBalance: Double?,
    private val stockUntracked: Boolean,
    private val backorderEnabled: Boolean,
    private val wouldExceedStock: Boolean,
    private val parsedStockQty: Double,
    private val activeChargeGroups: List<AdditionalChargeGroupWithCharges>,
    private val atStockLimit: Boolean,
    private val qtyText: MutableState<String>,
    private val adminPasscode: String,
    private val canOverridePrice: Boolean,
    private val priceUnlocked: MutableState<Boolean>,
    private val priceInput: MutableState<String>,
    private val passcodeInput: MutableState<String>,
    private val passcodeError: MutableState<Boolean>,
    private val showPasscodeDialog: MutableState<Boolean>,
    private val discountIsPercent: MutableState<Boolean>,
    private val discountInput: MutableState<String>,
    private val discountDesc: MutableState<String>,
    private val selectedChargeIds: MutableState<Set<Long>>,
    private val onRemove: () -> Unit,
    private val onDismiss: () -> Unit,
    private val onApply: (Double, Double, Double, String?, Double, Set<Long>, String?, Double) -> Unit,
) {
    /**
     * The opt-in covers the Material 3 components marked experimental that this layout uses, such
     * as the segmented buttons.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun Content() {
        Column(modifier = Modifier.padding(24.dp)) {
            // Product name and price
            Text(
                item.productName,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
            )
            // Shows the original item price with two decimals, not the overridden price being
            // typed below.
            Text(
                "RM ${"%.2f".format(item.unitPrice)} / ${item.unit}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )

            HorizontalDivider(modifier = Modifier.padding(vertical = 16.dp))

            // Quantity stepper
            Text(
                "Quantity",
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Stepping down stops at 1; taking the line out is the Remove button's job.
                OutlinedButton(
                    onClick = QtyDecrement(qtyText),
                    modifier = Modifier.width(48.dp).height(48.dp),
                    contentPadding = PaddingValues(0.dp),
                    shape = RoundedCornerShape(10.dp),
                ) {
                    Text("-")
                }
                // Accepts any typed text, so the quantity may be briefly unparseable; the plus
                // button and Apply both treat such text as 0.
                OutlinedTextField(
                    value = qtyText.value,
                    onValueChange = { qtyText.value = it },
                    modifier = Modifier.weight(1f),
                    textStyle = MaterialTheme.typography.titleMedium.copy(
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                    ),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                )
                // An empty or unparseable quantity counts as 0, so one press sets it to 1. The
                // button is disabled once the caller reports the stock limit.
                OutlinedButton(
                    onClick = {
                        val current = qtyText.value.toDoubleOrNull() ?: 0.0
                        qtyText.value = qtyToDisplay(current + 1.0)
                    },
                    modifier = Modifier.width(48.dp).height(48.dp),
                    contentPadding = PaddingValues(0.dp),
                    shape = RoundedCornerShape(10.dp),
                    enabled = !atStockLimit,
                ) {
                    Text("+")
                }
            }

            // Converts the raw balance into counts of this item's unit by whole division. For
            // example, a balance of 10 with variantQty 3 gives floor(3.33) = 3. A variantQty of
            // zero or less uses the balance as it is, and a missing balance counts as 0.
            val availableInUnit = if (item.variantQty > 0.0) floor((stockBalance ?: 0.0) / item.variantQty) else stockBalance ?: 0.0
            // No warning appears when the balance is unknown or stock is untracked. The checks run
            // in order, so an empty or negative balance without backorder wins over the other two
            // messages.
            val stockWarning = stockBalance?.takeIf { !stockUntracked }?.let { bal ->
                when {
                    !backorderEnabled && bal <= 0.0 -> "Out of stock — remove this item or reduce quantity."
                    wouldExceedStock -> "Cannot exceed available stock (${qtyToDisplay(availableInUnit)} ${item.unit} available)."
                    // Compares parsedStockQty with the raw balance, but the message shows the
                    // unit-converted figure. For example, with a balance of 5, a parsed quantity
                    // of 7 and wouldExceedStock false, this message appears, while Apply stays
                    // enabled.
                    bal > 0.0 && parsedStockQty > bal -> "Exceeds stock on hand (${qtyToDisplay(availableInUnit)} ${item.unit} available)."
                    else -> null
                }
            }
            stockWarning?.let { warning ->
                Spacer(Modifier.height(4.dp))
                Text(
                    warning,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.labelSmall,
                )
            }

            Spacer(Modifier.height(20.dp))

            // Price override section
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "Price Override",
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // The Lock/Unlock toggle appears only when an admin passcode is set and the user
                // lacks override permission. Otherwise the price field's state depends only on
                // priceUnlocked as set by the caller.
                if (adminPasscode.isNotBlank() && !canOverridePrice) {
                    OutlinedButton(
                        onClick = {
                            if (priceUnlocked.value) {
                                // Locking throws away any typed override by resetting the field to
                                // the item's price with two decimals, so a later Apply uses the
                                // original price.
                                priceUnlocked.value = false
                                priceInput.value = "%.2f".format(item.unitPrice)
                            } else {
                                // Clears the previous entry and error flag before the passcode
                                // prompt is raised. Setting priceUnlocked to true happens outside
                                // this class.
                                passcodeInput.value = ""
                                passcodeError.value = false
                                showPasscodeDialog.value = true
                            }
                        },
                        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp),
                        shape = RoundedCornerShape(8.dp),
                    ) {
                        Text(if (priceUnlocked.value) "Lock" else "Unlock")
                    }
                }
            }
            Spacer(Modifier.height(8.dp))
            // Edits are ignored while locked, both through the disabled field and the guard in
            // onValueChange.
            OutlinedTextField(
                value = priceInput.value,
                onValueChange = { if (priceUnlocked.value) priceInput.value = it },
                modifier = Modifier.fillMaxWidth(),
                enabled = priceUnlocked.value,
                prefix = { Text("RM ") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
            )

            // Item discount section
            Spacer(Modifier.height(20.dp))
            Text(
                "Item Discount",
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Switching between RM and % keeps the typed number; only its meaning changes when
                // Apply computes the amount.
                SingleChoiceSegmentedButtonRow(
                    modifier = Modifier.width(110.dp),
                ) {
                    SegmentedButton(
                        selected = !discountIsPercent.value,
                        onClick = { discountIsPercent.value = false },
                        shape = SegmentedButtonDefaults.itemShape(index = 0, count = 2),
                        label = { Text("RM") },
                    )
                    SegmentedButton(
                        selected = discountIsPercent.value,
                        onClick = { discountIsPercent.value = true },
                        shape = SegmentedButtonDefaults.itemShape(index = 1, count = 2),
                        label = { Text("%") },
                    )
                }
                OutlinedTextField(
                    value = discountInput.value,
                    onValueChange = { discountInput.value = it },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("0") },
                    prefix = if (!discountIsPercent.value) { { Text("RM ") } } else null,
                    suffix = if (discountIsPercent.value) { { Text("%") } } else null,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                )
            }
            Spacer(Modifier.height(10.dp))
            // Passed to onApply as typed, so an untouched field is sent as an empty string rather
            // than null.
            OutlinedTextField(
                value = discountDesc.value,
                onValueChange = { discountDesc.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Discount reason") },
                placeholder = { Text("Optional") },
                singleLine = true,
            )

            // Additional charges
            if (activeChargeGroups.isNotEmpty()) {
                Spacer(Modifier.height(20.dp))
                Text(
                    "Additional Charges",
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )

                // Each group gets a label and its own horizontally scrolling row of chips, so a
                // long list of charges does not widen the dialog.
                for (groupWithCharges in activeChargeGroups) {
                    val group = groupWithCharges.group
                    Spacer(Modifier.height(8.dp))
                    Text(
                        group.name,
                        style = MaterialTheme.typography.labelMedium,
                        fontWeight = FontWeight.Medium,
                    )
                    Spacer(Modifier.height(4.dp))
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        for (charge in groupWithCharges.charges) {
                            // Selection is derived from the shared id set each time, so chips
                            // reflect any change made to selectedChargeIds.
                            val isSelected = selectedChargeIds.value.contains(charge.chargeId)
                            FilterChip(
                                selected = isSelected,
                                onClick = {
                                    // One charge per group: selecting a charge replaces the others of its group
                                    val groupChargeIds = groupWithCharges.charges.map { it.chargeId }.toSet()
                                    selectedChargeIds.value = if (isSelected) {
                                        // Tapping a selected chip deselects it and leaves the
                                        // group with no charge.
                                        selectedChargeIds.value - charge.chargeId
                                    } else {
                                        // Removes every id of this group, then adds the tapped
                                        // one. For example, with a group of {1, 2, 3} and
                                        // selection {2, 7}, tapping 3 gives {7, 3}; ids from other
                                        // groups are left alone.
                                        selectedChargeIds.value - groupChargeIds + charge.chargeId
                                    }
                                },
                                label = { Text(charge.name) },
                            )
                        }
                    }
                }
            }

            Spacer(Modifier.height(24.dp))

            // Action buttons
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // The dialog closes only after onRemove returns.
                OutlinedButton(
                    onClick = {
                        onRemove()
                        onDismiss()
                    },
                    modifier = Modifier
                        .weight(1f)
                        .height(48.dp),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = MaterialTheme.colorScheme.error,
                    ),
                    border = BorderStroke(1.dp, MaterialTheme.colorScheme.error),
                ) { Text("Remove") }
                // Disabled only when wouldExceedStock is true; the other stock warnings do not
                // block applying.
                Button(
                    onClick = {
                        val qty = qtyText.value.toDoubleOrNull() ?: 0.0
                        val price = if (priceUnlocked.value) priceInput.value.toDoubleOrNull() ?: item.unitPrice else item.unitPrice
                        val discountValue = discountInput.value.toDoubleOrNull() ?: 0.0
                        val discountAmount = if (discountIsPercent.value) price * qty * discountValue / 100.0 else discountValue
                        // Only charges of currently active groups are applied
                        val activeChargeIds = activeChargeGroups.flatMap { groupWithCharges -> groupWithCharges.charges.map { it.chargeId } }.toSet()
                        onApply(
                            qty,
                            price,
                            discountAmount,
                            if (discountIsPercent.value) "PERCENT" else "FIXED",
                            discountValue,
                            selectedChargeIds.value.intersect(activeChargeIds),
                            discountDesc.value,
                            item.unitPrice,
                        )
                        onDismiss()
                    },
                    modifier = Modifier
                        .weight(1f)
                        .height(48.dp),
                    enabled = !wouldExceedStock,
                    shape = RoundedCornerShape(10.dp),
                ) { Text("Apply") }
            }
        }
    }
}
