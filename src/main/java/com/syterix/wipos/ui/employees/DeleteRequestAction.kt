/*
 * Marks one role as the pending delete target by storing it in shared state; nothing is deleted
 * yet.
 */
package com.syterix.wipos.ui.employees

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.entities.Role

internal class DeleteRequestAction(
    private val role: Role,
    private val deleteTarget: MutableState<Role?>,
) : () -> Unit {

    override fun invoke() {
        deleteTarget.value = role
    }
}
