/*
 * Renders the body of a product customisation dialog: it shows the product name and price, then
 * one block of tappable rows per modifier group and per additional-charge group, then a free-text
 * note field and Cancel/confirm buttons. All selection state lives in caller-owned snapshot state:
 * `selected` maps a modifier group id to its chosen modifier ids, `selectedCharges` maps a charge
 * group id to at most one charge id, and `note` holds the text. Taps write straight into these
 * maps, so the caller sees changes at once and recomposes this content. On confirm, the ids are
 * resolved back into entity lists and passed to `onConfirm`; whether required groups are filled is
 * decided by the caller through `allRequiredSatisfied`.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.syterix.wipos.db.entities.AdditionalCharge
import com.syterix.wipos.db.entities.Modifier as MenuModifier
import com.syterix.wipos.db.relations.AdditionalChargeGroupWithCharges
import com.syterix.wipos.db.relations.ModifierGroupWithModifiers
import com.syterix.wipos.model.UiProduct

@Composable
internal fun FnbModifierDialogContent(
    product: UiProduct,
    modifierGroups: List<ModifierGroupWithModifiers>,
    activeChargeGroups: List<AdditionalChargeGroupWithCharges>,
    selected: SnapshotStateMap<Long, Set<Long>>,
    selectedCharges: SnapshotStateMap<Long, Long>,
    note: MutableState<String>,
    onDismiss: () -> Unit,
    allRequiredSatisfied: Boolean,
    onConfirm: (List<MenuModifier>, List<AdditionalCharge>, String) -> Unit,
    chargeGroups: List<AdditionalChargeGroupWithCharges>,
    confirmText: String
) {
    // The column scrolls vertically, so many groups or options still fit inside the dialog.
    Column(modifier = Modifier.padding(20.dp).verticalScroll(rememberScrollState())) {
        Text(product.displayName, fontWeight = FontWeight.Bold, fontSize = 18.sp)
        // Price is shown with two decimals, so 12.5 renders as "RM 12.50".
        Text("RM ${"%.2f".format(product.price)}", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(16.dp))

        modifierGroups.forEach { gwm ->
            val group = gwm.group
            val activeOptions = gwm.activeModifiers
            // Required groups get a trailing asterisk and the error colour as a visual cue only;
            // enforcement comes from `allRequiredSatisfied` on the confirm button.
            Text(
                text = "${group.name}${if (group.required) " *" else ""}",
                fontWeight = FontWeight.SemiBold,
                color = if (group.required) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface
            )
            // The limit hint appears only for multi-select groups; with `maxSelect` of 1 or less,
            // the group acts as a single choice.
            if (group.maxSelect > 1) {
                Text("Select up to ${group.maxSelect}", style = MaterialTheme.typography.labelSmall, color = Color.Gray)
            }
            Spacer(Modifier.height(6.dp))

            // A row is marked selected only if its id is in the group's set; a group with no map
            // entry shows nothing selected.
            activeOptions.forEach { opt ->
                val isSelected = selected[group.groupId]?.contains(opt.modifierId) == true
                // Deselects the option, or adds it while the group's selection limit allows
                val toggleOption: () -> Unit = remember(group, isSelected, opt) {
                    {
                        // A group with no map entry yet starts from an empty set, so the first tap
                        // works without any setup.
                        val current = selected[group.groupId].orEmpty()
                        // Every branch assigns a fresh immutable set to the SnapshotStateMap key,
                        // which is what triggers recomposition. For example, with `maxSelect` 3
                        // and {1,2} chosen, tapping 3 gives {1,2,3}; tapping 4 then leaves
                        // {1,2,3}, and tapping 2 gives {1,3}. The lambda is keyed on `isSelected`
                        // because it captures that value, so it must be rebuilt whenever the
                        // selection flips.
                        selected[group.groupId] = if (isSelected) {
                            current - opt.modifierId
                        } else if (group.maxSelect <= 1) {
                            // When `maxSelect` is 1 or less, the new choice replaces any earlier
                            // one, like a radio button.
                            setOf(opt.modifierId)
                        } else if (current.size < group.maxSelect) {
                            current + opt.modifierId
                        } else {
                            current
                        }
                    }
                }

                // The border width, border colour and background all switch on `isSelected`, so
                // the highlight follows the maps after each recomposition.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .border(
                            width = if (isSelected) 2.dp else 1.dp,
                            color = if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant,
                            shape = RoundedCornerShape(10.dp)
                        )
                        .background(
                            if (isSelected) MaterialTheme.colorScheme.primaryContainer else Color.White,
                            RoundedCornerShape(10.dp)
                        )
                        .clickable(onClick = toggleOption)
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        if (isSelected) {
                            Icon(Icons.Default.Check, null, Modifier.size(16.dp), tint = MaterialTheme.colorScheme.primary)
                            Spacer(Modifier.size(6.dp))
                        }
                        Text(opt.name, style = MaterialTheme.typography.bodyMedium)
                    }
                    // A `priceAdd` of zero or below is labelled "Free" instead of showing an
                    // amount.
                    if (opt.priceAdd > 0) {
                        Text("+RM ${"%.2f".format(opt.priceAdd)}", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
                    } else {
                        Text("Free", color = Color.Gray, style = MaterialTheme.typography.bodySmall)
                    }
                }
                Spacer(Modifier.height(6.dp))
            }
            HorizontalDivider(Modifier.padding(vertical = 8.dp))
        }

        // Charge groups are drawn from `activeChargeGroups`, but the confirm button later resolves
        // charges against `chargeGroups`.
        activeChargeGroups.forEach { cgwc ->
            val group = cgwc.group
            Text(group.name, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(6.dp))
            // A charge is selected when its id equals the single id stored for its group, so
            // choosing a charge replaces any other charge in the same group.
            cgwc.charges.forEach { ch ->
                val isSelected = selectedCharges[group.groupId] == ch.chargeId
                // Only one charge per group can be chosen
                val toggleCharge: () -> Unit = remember(isSelected, group, ch) {
                    {
                        if (isSelected) {
                            // Tapping the selected charge removes the group's key, which leaves
                            // that group with no charge at all.
                            selectedCharges.remove(group.groupId)
                        } else {
                            selectedCharges[group.groupId] = ch.chargeId
                        }
                    }
                }

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .border(
                            width = if (isSelected) 2.dp else 1.dp,
                            color = if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant,
                            shape = RoundedCornerShape(10.dp)
                        )
                        .background(
                            if (isSelected) MaterialTheme.colorScheme.primaryContainer else Color.White,
                            RoundedCornerShape(10.dp)
                        )
                        .clickable(onClick = toggleCharge)
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        if (isSelected) {
                            Icon(Icons.Default.Check, null, Modifier.size(16.dp), tint = MaterialTheme.colorScheme.primary)
                            Spacer(Modifier.size(6.dp))
                        }
                        Text(ch.name, style = MaterialTheme.typography.bodyMedium)
                    }
                    // Any `valueType` other than "PERCENT" is shown as a flat amount. For a
                    // percent charge of 10 on a 12.00 product, the label reads "+10% (+RM 1.20)",
                    // because the amount is price × value / 100.
                    val displayStr = if (ch.valueType == "PERCENT") "+${"%.0f".format(ch.value)}% (+RM ${"%.2f".format(product.price * ch.value / 100.0)})" else "+RM ${"%.2f".format(ch.value)}"
                    Text(displayStr, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
                }
                Spacer(Modifier.height(6.dp))
            }
            HorizontalDivider(Modifier.padding(vertical = 8.dp))
        }

        // The callback is remembered without keys and writes the typed text into the caller's
        // `note` state, which the text field then reads back as its value.
        val noteChanged: (String) -> Unit = remember { { value: String -> note.value = value } }
        OutlinedTextField(
            value = note.value,
            onValueChange = noteChanged,
            label = { Text("Note (e.g. no ice, extra hot)") },
            placeholder = { Text("Add note…") },
            modifier = Modifier.fillMaxWidth(),
            maxLines = 2,
            shape = RoundedCornerShape(10.dp)
        )
        Spacer(Modifier.height(16.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Cancel only calls `onDismiss`; it leaves the selection maps and the note unchanged.
            TextButton(onClick = onDismiss, modifier = Modifier.weight(1f)) { Text("Cancel") }
            // Modifiers are resolved by filtering each group's `activeModifiers` against the
            // stored ids, so ids that are not in that list are dropped. The result follows group
            // and list order, not tap order. Each charge group adds at most the charge whose id
            // matches its entry. The note is passed exactly as typed, even when empty.
            Button(
                onClick = {
                    val chosenModifiers = modifierGroups.flatMap { gwm ->
                        val ids = selected[gwm.group.groupId].orEmpty()
                        gwm.activeModifiers.filter { it.modifierId in ids }
                    }
                    val chosenCharges = chargeGroups.flatMap { cg ->
                        cg.charges.filter { selectedCharges[cg.group.groupId] == it.chargeId }
                    }
                    onConfirm(chosenModifiers, chosenCharges, note.value)
                },
                enabled = allRequiredSatisfied,
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
            ) { Text(confirmText) }
        }
    }
}
