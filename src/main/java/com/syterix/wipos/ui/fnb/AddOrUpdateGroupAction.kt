/*
 * Checks the group dialog's form fields, then either creates a new modifier group or saves edits
 * to the group held in editingGroup, and closes the dialog. The MutableState fields are read when
 * the action runs, so it sees whatever the dialog last wrote into them.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.entities.ModifierGroup

internal class AddOrUpdateGroupAction(
    private val onAddGroup: Function3<String, Boolean, Int, Unit>,
    private val onUpdateGroup: Function1<ModifierGroup, Unit>,
    private val groupNameField: MutableState<String>,
    private val groupMaxSelect: MutableState<String>,
    private val editingGroup: MutableState<ModifierGroup?>,
    private val groupRequired: MutableState<Boolean>,
    private val showGroupDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        val name = groupNameField.value.trim()
        // Invalid or missing input falls back to 1; anything lower is raised to 1
        val maxSelect = groupMaxSelect.value.toIntOrNull()?.coerceAtLeast(1) ?: 1
        // A name that is blank after trimming keeps the dialog open and calls neither callback.
        if (name.isNotBlank()) {
            if (editingGroup.value == null) {
                onAddGroup.invoke(name, groupRequired.value, maxSelect)
            } else {
                onUpdateGroup.invoke(editingGroup.value!!.copy(name = name, required = groupRequired.value, maxSelect = maxSelect))
            }
            showGroupDialog.value = false
        }
    }
}
