/*
 * Function value that forwards a package group code and its new Double quantity unchanged to the
 * POS view model.
 */
package com.syterix.wipos

import com.syterix.wipos.viewmodel.PosViewModel

class UpdatePackageGroupQty(
    private val posViewModel: PosViewModel,
) : (
    String,
    Double,
) -> Unit {
    override fun invoke(
        groupCode: String,
        newQty: Double,
    ) {
        posViewModel.updatePackageGroupQty(groupCode, newQty)
    }
}
