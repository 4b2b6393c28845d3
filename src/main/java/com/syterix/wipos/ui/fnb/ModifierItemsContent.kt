/*
 * Lists the modifiers of one group, each in a row with its name, its extra price, a switch that
 * reports changes to active state through a callback, and buttons for editing and deleting. No
 * data is changed here: edit, add and delete only write into MutableState holders owned by the
 * caller. Edit and add fill the same group, name and price fields before setting showModDialog to
 * true, and they differ in editingMod, which holds the modifier for an edit and null for an add.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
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
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.syterix.wipos.db.entities.Modifier as PosModifier
import com.syterix.wipos.db.entities.ModifierGroup

@Composable
internal fun AnimatedVisibilityScope.ModifierItemsContent(
    modifiers: List<PosModifier>,
    group: ModifierGroup,
    onToggleModifierActive: (PosModifier, Boolean) -> Unit,
    editingMod: MutableState<PosModifier?>,
    modGroupId: MutableState<Long>,
    modNameField: MutableState<String>,
    modPriceField: MutableState<String>,
    showModDialog: MutableState<Boolean>,
    deleteModTarget: MutableState<PosModifier?>
) {
    Column {
        HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp))
        for (mod in modifiers) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(if (!mod.isActive) MaterialTheme.colorScheme.surfaceVariant else Color.White)
                    .padding(horizontal = 24.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(mod.name, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Medium,
                        color = if (mod.isActive) Color.Unspecified else Color.Gray)
                    // A priceAdd of zero or less shows "Free". Otherwise it is formatted to two
                    // decimals with the default locale, so 1.5 shows "+RM 1.50".
                    Text(if (mod.priceAdd > 0) "+RM ${"%.2f".format(mod.priceAdd)}" else "Free",
                        style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
                }
                // The switch does not hold its own state. It stays at mod.isActive until the
                // caller supplies a modifiers list that reflects the callback.
                Switch(checked = mod.isActive,
                    onCheckedChange = { checked ->
                        onToggleModifierActive(mod, checked)
                    },
                    modifier = Modifier.size(width = 36.dp, height = 20.dp))
                Spacer(Modifier.width(4.dp))
                // Prefills the shared dialog fields from this modifier. The group id comes from
                // mod.groupId, not from group. A price of zero leaves the price field blank, the
                // same as for a new modifier.
                IconButton(onClick = {
                    editingMod.value = mod; modGroupId.value = mod.groupId
                    modNameField.value = mod.name
                    modPriceField.value = if (mod.priceAdd > 0) "%.2f".format(mod.priceAdd) else ""
                    showModDialog.value = true
                }, modifier = Modifier.size(32.dp)) {
                    Icon(Icons.Default.Edit, null, Modifier.size(14.dp))
                }
                // Only records which modifier is the delete target. No deletion happens in this
                // function.
                IconButton(onClick = { deleteModTarget.value = mod }, modifier = Modifier.size(32.dp)) {
                    Icon(Icons.Default.Delete, null, Modifier.size(14.dp), tint = MaterialTheme.colorScheme.error)
                }
            }
        }
        // Clearing editingMod to null and emptying both fields starts a new modifier rather than
        // an edit. The new modifier's group id comes from group.groupId.
        TextButton(onClick = {
            editingMod.value = null; modGroupId.value = group.groupId
            modNameField.value = ""; modPriceField.value = ""
            showModDialog.value = true
        }, modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 8.dp)) {
            Icon(Icons.Default.Add, null, Modifier.size(16.dp)); Spacer(Modifier.width(8.dp))
            Text("Add Modifier", style = MaterialTheme.typography.bodySmall)
        }
    }
}
