package com.syterix.wipos.ui.fnb

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Link
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.syterix.wipos.db.entities.Modifier as MenuModifier
import com.syterix.wipos.db.entities.ModifierGroup
import com.syterix.wipos.db.relations.ModifierGroupWithModifiers

/**
 * One modifier group's card in the setup list (GroupListScope): name, rules and the number of
 * linked products; its link, edit and delete actions; and, when expanded, its modifiers
 * (ModifierItemsContent). Every action only fills the shared dialog state.
 */
internal class GroupItemContent(
    private val modifierGroups: List<ModifierGroupWithModifiers>,
    private val expandedGroupIds: MutableState<Set<Long>>,
    private val linkedProducts: Map<Long, Set<String>>,
    private val showLinkDialog: MutableState<ModifierGroupWithModifiers?>,
    private val editingGroup: MutableState<ModifierGroup?>,
    private val groupNameField: MutableState<String>,
    private val groupRequired: MutableState<Boolean>,
    private val groupMaxSelect: MutableState<String>,
    private val showGroupDialog: MutableState<Boolean>,
    private val deleteGroupTarget: MutableState<ModifierGroup?>,
    private val onToggleModifierActive: (MenuModifier, Boolean) -> Unit,
    private val editingMod: MutableState<MenuModifier?>,
    private val modGroupId: MutableState<Long>,
    private val modNameField: MutableState<String>,
    private val modPriceField: MutableState<String>,
    private val showModDialog: MutableState<Boolean>,
    private val deleteModTarget: MutableState<MenuModifier?>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val gwm = modifierGroups[index]
        val group = gwm.group
        val expanded = group.groupId in expandedGroupIds.value
        val linkedCount = linkedProducts[group.groupId]?.size ?: 0
        OutlinedCard(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), shape = RoundedCornerShape(12.dp)) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        expandedGroupIds.value = if (expanded) expandedGroupIds.value - group.groupId else expandedGroupIds.value + group.groupId
                    }
                    .padding(start = 16.dp, end = 4.dp, top = 8.dp, bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(group.name, fontWeight = FontWeight.Bold)
                    Text(
                        "${if (group.required) "Required" else "Optional"} · pick up to ${group.maxSelect} · " +
                            "${gwm.modifiers.size} modifiers · $linkedCount products",
                        style = MaterialTheme.typography.labelSmall, color = Color.Gray,
                    )
                }
                IconButton(onClick = { showLinkDialog.value = gwm }) { Icon(Icons.Default.Link, "Link products") }
                IconButton(onClick = {
                    editingGroup.value = group
                    groupNameField.value = group.name
                    groupRequired.value = group.required
                    groupMaxSelect.value = group.maxSelect.toString()
                    showGroupDialog.value = true
                }) { Icon(Icons.Default.Edit, "Edit group") }
                IconButton(onClick = { deleteGroupTarget.value = group }) {
                    Icon(Icons.Default.Delete, "Delete group", tint = MaterialTheme.colorScheme.error)
                }
                Spacer(Modifier.width(4.dp))
                Icon(if (expanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore, null, Modifier.size(20.dp))
            }
            AnimatedVisibility(visible = expanded) {
                ModifierItemsContent(
                    modifiers = gwm.modifiers, group = group,
                    onToggleModifierActive = onToggleModifierActive,
                    editingMod = editingMod, modGroupId = modGroupId,
                    modNameField = modNameField, modPriceField = modPriceField,
                    showModDialog = showModDialog, deleteModTarget = deleteModTarget,
                )
            }
        }
    }
}
