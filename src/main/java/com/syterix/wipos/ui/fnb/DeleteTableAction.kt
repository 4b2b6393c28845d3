/*
 * Stores a given table in shared state as the pending delete target; it deletes nothing itself.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.entities.FnbTable

private class DeleteTableAction(
    private val table: FnbTable,
    private val deleteTarget: MutableState<FnbTable?>,
) : () -> Unit {
    override fun invoke() {
        deleteTarget.value = table
    }
}
