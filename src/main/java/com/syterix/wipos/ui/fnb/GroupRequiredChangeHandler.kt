/*
 * Writes the required toggle's new value into the shared groupRequired state, which is read when
 * the group is saved.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.runtime.MutableState

internal class GroupRequiredChangeHandler(
    private val groupRequired: MutableState<Boolean>
) : Function1<Boolean, Unit> {
    override fun invoke(it: Boolean) {
        groupRequired.value = it
    }
}
