/*
 * Function value that forwards a package group code to the view model for removal.
 */
package com.syterix.wipos

import com.syterix.wipos.viewmodel.PosViewModel

class RemovePackageGroup(
    private val posViewModel: PosViewModel,
) : (
    String,
) -> Unit {
    override fun invoke(groupCode: String) {
        posViewModel.removePackageGroup(groupCode)
    }
}
