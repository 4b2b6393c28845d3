/*
 * Binds one table to the dialog state holders and, when invoked, passes all of them to openEdit,
 * with the table as the last argument even though it is the first constructor parameter.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.entities.FnbTable

private class EditTableAction(
    private val table: FnbTable,
    private val editingTable: MutableState<FnbTable?>,
    private val labelField: MutableState<String>,
    private val sectionField: MutableState<String>,
    private val dialogTab: MutableState<Int>,
    private val showDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        openEdit(editingTable, labelField, sectionField, dialogTab, showDialog, table)
    }
}
