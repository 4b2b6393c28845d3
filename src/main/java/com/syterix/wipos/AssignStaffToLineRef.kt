/*
 * Forwards a cart line id and a nullable staff id to PosViewModel.assignStaffToLine, in that
 * order.
 */
package com.syterix.wipos

import com.syterix.wipos.viewmodel.PosViewModel

private class AssignStaffToLineRef(private val viewModel: PosViewModel) : (String, String?) -> Unit {
    override fun invoke(lineId: String, staffId: String?) = viewModel.assignStaffToLine(lineId, staffId)
}
