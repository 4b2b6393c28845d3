/*
 * A no-argument function value that calls PosViewModel.clearAdditionalChargesForItem each time it
 * runs.
 */
package com.syterix.wipos

import com.syterix.wipos.viewmodel.PosViewModel

private class ClearAdditionalChargesRef(private val viewModel: PosViewModel) : () -> Unit {
    override fun invoke() = viewModel.clearAdditionalChargesForItem()
}
