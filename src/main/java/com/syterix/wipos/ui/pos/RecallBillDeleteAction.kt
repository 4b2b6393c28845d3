package com.syterix.wipos.ui.pos

import androidx.compose.runtime.MutableState

import com.syterix.wipos.model.HeldBill

/** Deletes the held bill and closes the confirm dialog. */
internal class RecallBillDeleteAction(
    private val onDelete: (HeldBill) -> Unit,
    private val bill: HeldBill,
    private val confirmDelete: MutableState<HeldBill?>
) : () -> Unit {
    override fun invoke() {
        // onDelete runs first; if it throws, confirmDelete keeps the bill and the dialog stays
        // open.
        onDelete(bill)
        confirmDelete.value = null
    }
}
