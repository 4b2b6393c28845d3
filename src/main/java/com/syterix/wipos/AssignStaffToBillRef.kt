/*
 * Forwards a staff id, which may be null, to PosViewModel.assignStaffToBill.
 */
package com.syterix.wipos

import com.syterix.wipos.viewmodel.PosViewModel

private class AssignStaffToBillRef(private val viewModel: PosViewModel) : (String?) -> Unit {
    override fun invoke(staffId: String?) = viewModel.assignStaffToBill(staffId)
}
