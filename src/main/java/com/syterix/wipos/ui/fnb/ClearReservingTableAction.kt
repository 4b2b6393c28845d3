/*
 * Ends the reservation flow by nulling the shared reserving-table state, leaving the table itself
 * unchanged.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.entities.FnbTable

internal class ClearReservingTableAction(
    private val reservingTableState: MutableState<FnbTable?>
) : () -> Unit {
    override fun invoke() {
        reservingTableState.value = null
    }
}
