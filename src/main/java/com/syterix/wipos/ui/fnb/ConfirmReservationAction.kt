/*
 * Saves the name and phone entered in the shared states onto a copy of the table, then clears the
 * reserving-table state.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.entities.FnbTable
import com.syterix.wipos.viewmodel.FnbViewModel

internal class ConfirmReservationAction(
    private val table: FnbTable,
    private val viewModel: FnbViewModel,
    private val nameState: MutableState<String>,
    private val phoneState: MutableState<String>,
    private val reservingTableState: MutableState<FnbTable?>
) : () -> Unit {
    override fun invoke() {
        viewModel.updateTable(
            table.copy(
                status = if (table.status == "RESERVED" && nameState.value.isBlank() && phoneState.value.isBlank()) "EMPTY" else "RESERVED",
                reserveName = nameState.value,
                reservePhone = phoneState.value
            )
        )
        reservingTableState.value = null
    }
}
