/*
 * Clears the shared pending-delete role by setting it to null, without deleting anything.
 */
package com.syterix.wipos.ui.employees

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.entities.Role

internal class CancelDeleteAction(
    private val deleteTarget: MutableState<Role?>,
) : () -> Unit {

    override fun invoke() {
        deleteTarget.value = null
    }
}
