/*
 * A no-argument function value that calls PosViewModel.dismissVariantPicker on every invocation.
 */
package com.syterix.wipos

import com.syterix.wipos.viewmodel.PosViewModel

private class DismissVariantPickerRef(private val viewModel: PosViewModel) : () -> Unit {
    override fun invoke() = viewModel.dismissVariantPicker()
}
