/*
 * Fills a lazy list with one row per modifier group. Each row is built by GroupItemContent from
 * the same expand, link, edit and delete states. Those MutableState objects are shared with the
 * dialogs and actions, so a row that sets them, for example to open a group or modifier dialog, is
 * seen wherever the same state is read.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.entities.Modifier
import com.syterix.wipos.db.entities.ModifierGroup
import com.syterix.wipos.db.relations.ModifierGroupWithModifiers

internal class GroupListScope(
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
    private val onToggleModifierActive: (Modifier, Boolean) -> Unit,
    private val editingMod: MutableState<Modifier?>,
    private val modGroupId: MutableState<Long>,
    private val modNameField: MutableState<String>,
    private val modPriceField: MutableState<String>,
    private val showModDialog: MutableState<Boolean>,
    private val deleteModTarget: MutableState<Modifier?>
) : Function1<LazyListScope, Unit> {
    override fun invoke(LazyColumn: LazyListScope) {
        LazyColumn.items(
            count = modifierGroups.size,
            key = { index -> modifierGroups[index].group.groupId },
            contentType = { null },
            itemContent = { index -> GroupItemContent(
                modifierGroups = modifierGroups,
                expandedGroupIds = expandedGroupIds,
                linkedProducts = linkedProducts,
                showLinkDialog = showLinkDialog,
                editingGroup = editingGroup,
                groupNameField = groupNameField,
                groupRequired = groupRequired,
                groupMaxSelect = groupMaxSelect,
                showGroupDialog = showGroupDialog,
                deleteGroupTarget = deleteGroupTarget,
                onToggleModifierActive = onToggleModifierActive,
                editingMod = editingMod,
                modGroupId = modGroupId,
                modNameField = modNameField,
                modPriceField = modPriceField,
                showModDialog = showModDialog,
                deleteModTarget = deleteModTarget,
            )(this, index) }
        )
    }
}
