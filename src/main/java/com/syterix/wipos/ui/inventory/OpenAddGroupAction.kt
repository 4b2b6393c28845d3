/*
 * A no-argument callback that forwards the editingGroup, groupNameField and showGroupDialog state
 * holders to openAddGroup; unlike EditGroupAction, it carries no group.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.entities.AdditionalChargeGroup

internal class OpenAddGroupAction(
    private val editingGroup: MutableState<AdditionalChargeGroup?>,
    private val groupNameField: MutableState<String>,
    private val showGroupDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        openAddGroup(editingGroup, groupNameField, showGroupDialog)
    }
}
