/*
 * Function value that forwards the bill remark text to the POS view model.
 */
package com.syterix.wipos

import com.syterix.wipos.viewmodel.PosViewModel

class SetBillRemark(
    private val posViewModel: PosViewModel,
) : (String) -> Unit {
    override fun invoke(text: String) {
        posViewModel.setBillRemark(text)
    }
}
