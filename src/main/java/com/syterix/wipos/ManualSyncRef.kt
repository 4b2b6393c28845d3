/*
 * A no-argument function value that calls PosViewModel.manualSync on every invocation.
 */
package com.syterix.wipos

import com.syterix.wipos.viewmodel.PosViewModel

private class ManualSyncRef(private val viewModel: PosViewModel) : () -> Unit {
    override fun invoke() = viewModel.manualSync()
}
