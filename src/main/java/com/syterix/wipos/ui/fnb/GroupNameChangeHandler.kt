/*
 * Stores the group name exactly as typed. Trimming and the blank check happen only when the dialog
 * is saved.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.runtime.MutableState

internal class GroupNameChangeHandler(
    private val groupNameField: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        groupNameField.value = it
    }
}
