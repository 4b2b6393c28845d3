/*
 * A no-argument callback that passes the editingGroup, groupNameField and showGroupDialog state
 * holders to openEditGroup on each invocation, together with the group captured at construction.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.entities.AdditionalChargeGroup

internal class EditGroupAction(
    private val group: AdditionalChargeGroup,
    private val editingGroup: MutableState<AdditionalChargeGroup?>,
    private val groupNameField: MutableState<String>,
    private val showGroupDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        openEditGroup(editingGroup, groupNameField, showGroupDialog, group)
    }
}
