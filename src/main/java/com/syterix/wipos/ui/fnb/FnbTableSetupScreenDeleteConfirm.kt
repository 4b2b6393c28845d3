package com.syterix.wipos.ui.fnb

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.entities.FnbTable

/** Delete confirm: deletes the table and closes the dialog. */
internal class FnbTableSetupScreenDeleteConfirm(private val onDelete: (FnbTable) -> Unit, private val table: FnbTable, private val deleteTarget: MutableState<FnbTable?>) : () -> Unit {
    override fun invoke() {
        onDelete(table)
        // Cleared only after onDelete returns; if onDelete throws, the dialog stays open.
        deleteTarget.value = null
    }
}
