/*
 * Renders the expanded body of one additional-charge group: a divider, one row per charge with its
 * name, its value and edit and delete buttons, then an add button. It keeps no state of its own.
 * Every button writes into MutableState holders passed in by the caller. Edit and add fill the
 * same form fields and set showChargeDialog; editingCharge holds the charge for an edit and null
 * for an add. Delete only records the chosen charge in deleteChargeTarget.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.syterix.wipos.db.entities.AdditionalCharge
import com.syterix.wipos.db.entities.AdditionalChargeGroup
import com.syterix.wipos.util.formatMoney

/* -- Animated Content (Expanded) -- */

@Composable
internal fun AnimatedVisibilityScope.AdditionalChargesAnimatedContent(
    charges: List<AdditionalCharge>,
    group: com.syterix.wipos.db.entities.AdditionalChargeGroup,
    editingCharge: MutableState<AdditionalCharge?>,
    chargeGroupId: MutableState<Long>,
    chargeNameField: MutableState<String>,
    chargeValueField: MutableState<String>,
    chargeIsPercent: MutableState<Boolean>,
    showChargeDialog: MutableState<Boolean>,
    deleteChargeTarget: MutableState<AdditionalCharge?>
) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp))
        // Rows follow the list's order. An empty list leaves only the divider and the add button.
        charges.forEach { charge ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
            ) {
                // The weight lets the text column take the spare width, which keeps both icon
                // buttons pinned to the row's end.
                Column(modifier = Modifier.weight(1f)) {
                    Text(text = charge.name, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Medium)
                    // A percentage keeps its decimals, so 12.5 shows as "12.5%". Any valueType other
                    // than "PERCENT" is shown as money.
                    Text(text = if (charge.valueType == "PERCENT") "${charge.value.toBigDecimal().stripTrailingZeros().toPlainString()}%" else formatMoney(charge.value), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
                }
                // Keyed on the charge, so the callback is rebuilt when this row shows a different
                // charge and never loads an outdated one into the form.
                val onEditCharge = remember(charge) {
                    {
                        editingCharge.value = charge
                        // The group id comes from the charge itself, not from the group parameter.
                        chargeGroupId.value = charge.groupId
                        chargeNameField.value = charge.name
                        // Both types are prefilled with two decimals, so a 7.5% charge edits as
                        // "7.50" and is saved back unchanged.
                        chargeValueField.value = formatMoney(charge.value)
                        // This uses the same "PERCENT" test as the label, so the percent switch
                        // matches what the row shows.
                        chargeIsPercent.value = charge.valueType == "PERCENT"
                        // This is the only write that opens anything; the writes above only
                        // prepare the form.
                        showChargeDialog.value = true
                    }
                }
                IconButton(onClick = onEditCharge, modifier = Modifier.size(32.dp)) { Icon(Icons.Default.Edit, contentDescription = "Edit Charge", modifier = Modifier.size(16.dp)) }
                // Nothing is removed here. The caller decides what to do with the recorded target.
                val onDeleteCharge = remember(charge) { { deleteChargeTarget.value = charge } }
                IconButton(onClick = onDeleteCharge, modifier = Modifier.size(32.dp)) { Icon(Icons.Default.Delete, contentDescription = "Delete Charge", modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.error) }
            }
        }
        // Keyed on the group. Each field that an edit fills is reset here, so values left from an
        // earlier edit don't carry into a new charge.
        val onAddCharge = remember(group) {
            {
                editingCharge.value = null
                // The new charge is tied to the group this content is shown for.
                chargeGroupId.value = group.groupId
                chargeNameField.value = ""
                chargeValueField.value = ""
                chargeIsPercent.value = false
                showChargeDialog.value = true
            }
        }
        // The add button sits below every row, so it stays visible even when the group has no
        // charges.
        TextButton(
            onClick = onAddCharge,
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, bottom = 8.dp)
        ) { Icon(Icons.Default.Add, contentDescription = "Add Charge", modifier = Modifier.size(16.dp)); Spacer(Modifier.width(4.dp)); Text("Add Charge") }
    }
}
