/*
 * Clears a table's reservation by saving a copy marked EMPTY with blank name and phone through the
 * view model, then nulling the reserving-table state.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.entities.FnbTable
import com.syterix.wipos.viewmodel.FnbViewModel

internal class ClearReservationAction(
    private val viewModel: FnbViewModel,
    private val table: FnbTable,
    private val reservingTableState: MutableState<FnbTable?>
) : () -> Unit {
    override fun invoke() {
        viewModel.updateTable(table.copy(status = "EMPTY", reserveName = "", reservePhone = ""))
        reservingTableState.value = null
    }
}
