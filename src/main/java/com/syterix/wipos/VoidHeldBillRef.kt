/*
 * Forwards a held bill's numeric id to PosViewModel.voidHeldBill unchanged.
 */
package com.syterix.wipos

import com.syterix.wipos.viewmodel.PosViewModel

private class VoidHeldBillRef(private val viewModel: PosViewModel) : (Long) -> Unit {
    override fun invoke(billId: Long) = viewModel.voidHeldBill(billId)
}
