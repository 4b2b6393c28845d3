/*
 * Draws one additional-charge group as a clickable header row with an animated, collapsible list
 * of its charges underneath. It keeps no state of its own: every button only writes into the
 * MutableState holders the caller passes in, such as the edit, apply and delete targets and the
 * dialog flags, and the caller owns those holders and acts on them. Expansion is tracked as a set
 * of group ids shared across groups, and isExpanded is expected to agree with whether this group's
 * id is in that set.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Link
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.syterix.wipos.db.entities.AdditionalCharge
import com.syterix.wipos.db.entities.AdditionalChargeGroup
import com.syterix.wipos.db.relations.AdditionalChargeGroupWithCharges

@Composable
fun ColumnScope.AdditionalChargeGroupContent(
    group: AdditionalChargeGroup,
    groupWithCharges: AdditionalChargeGroupWithCharges,
    isExpanded: Boolean,
    charges: List<AdditionalCharge>,
    linked: Set<String>,
    expandedGroupIds: MutableState<Set<Long>>,
    onUpdateGroup: (AdditionalChargeGroup) -> Unit,
    showApplyDialog: MutableState<AdditionalChargeGroupWithCharges?>,
    editingGroup: MutableState<AdditionalChargeGroup?>,
    groupNameField: MutableState<String>,
    showGroupDialog: MutableState<Boolean>,
    deleteGroupTarget: MutableState<AdditionalChargeGroup?>,
    editingCharge: MutableState<AdditionalCharge?>,
    chargeGroupId: MutableState<Long>,
    chargeNameField: MutableState<String>,
    chargeValueField: MutableState<String>,
    chargeIsPercent: MutableState<Boolean>,
    showChargeDialog: MutableState<Boolean>,
    deleteChargeTarget: MutableState<AdditionalCharge?>
) {
    Column(Modifier.fillMaxWidth()) {
        // ── Group header row ─────────────────────────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // The toggle trusts isExpanded instead of re-checking the set. Removing an
                    // absent id or adding a present one leaves the set unchanged. Example: with
                    // {3, 7} and group 7 expanded, a click yields {3}.
                    expandedGroupIds.value = if (isExpanded)
                        expandedGroupIds.value - group.groupId
                    else
                        expandedGroupIds.value + group.groupId
                }
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight takes the width left over, so the trailing switch and icons keep their
            // size and long names are squeezed instead.
            Column(Modifier.weight(1f)) {
                // Inactive groups are greyed; the unspecified colour falls back to the theme's
                // text colour.
                Text(
                    group.name, fontWeight = FontWeight.SemiBold,
                    color = if (group.isActive) Color.Unspecified else Color.Gray
                )
                // The plural suffix is dropped only for exactly one item: 1 gives "1 choice",
                // while 0 and 2 give "0 choices" and "2 choices". The linked count is the set's
                // size, so each distinct string is counted once.
                Text(
                    "${charges.size} choice${if (charges.size != 1) "s" else ""}  ·  ${linked.size} product${if (linked.size != 1) "s" else ""} linked",
                    style = MaterialTheme.typography.labelSmall, color = Color.Gray
                )
            }
            // Toggling sends a copy with only isActive changed. The switch reflects the new value
            // only after the caller passes back an updated group.
            Switch(
                checked = group.isActive,
                onCheckedChange = { onUpdateGroup(group.copy(isActive = it)) },
                modifier = Modifier.size(width = 36.dp, height = 20.dp)
            )
            Spacer(Modifier.width(4.dp))
            // The whole group with its charges is stored, not just the group entity.
            IconButton(onClick = { showApplyDialog.value = groupWithCharges }) {
                Icon(Icons.Filled.Link, contentDescription = "Link to products", modifier = Modifier.size(18.dp))
            }
            // The edit target and the prefilled name are set before the dialog flag, all in one
            // handler.
            IconButton(onClick = {
                editingGroup.value = group
                groupNameField.value = group.name
                showGroupDialog.value = true
            }) {
                Icon(Icons.Filled.Edit, contentDescription = "Edit group", modifier = Modifier.size(18.dp))
            }
            // Only records the delete target; nothing is removed here.
            IconButton(onClick = { deleteGroupTarget.value = group }) {
                Icon(Icons.Filled.Delete, contentDescription = "Delete group",
                    modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.error)
            }
            // The chevron is decorative, so it has no content description; the row itself handles
            // the click.
            Icon(
                if (isExpanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                contentDescription = null, modifier = Modifier.size(20.dp), tint = Color.Gray
            )
        }

        // ── Charges inside group ─────────────────────────────────────────
        AnimatedVisibility(visible = isExpanded) {
            // This gets the separate charges list, not the one inside groupWithCharges, together
            // with the charge dialog state.
            AdditionalChargesAnimatedContent(
                charges, group, editingCharge, chargeGroupId, chargeNameField,
                chargeValueField, chargeIsPercent, showChargeDialog, deleteChargeTarget
            )
        }
    }
}
