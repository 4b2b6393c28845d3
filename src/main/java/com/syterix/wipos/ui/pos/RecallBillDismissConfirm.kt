package com.syterix.wipos.ui.pos

import androidx.compose.runtime.MutableState

import com.syterix.wipos.model.HeldBill

/** Closes the delete confirmation dialog without deleting. */
internal class RecallBillDismissConfirm(
    private val confirmDelete: MutableState<HeldBill?>
) : () -> Unit {
    override fun invoke() {
        // Setting null closes the dialog; the bill is not deleted.
        confirmDelete.value = null
    }
}
