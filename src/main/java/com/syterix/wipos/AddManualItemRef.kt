/*
 * Wraps PosViewModel.addManualItem as a (name, price) function value and forwards both arguments
 * unchanged.
 */
package com.syterix.wipos

import com.syterix.wipos.viewmodel.PosViewModel

internal class AddManualItemRef(private val viewModel: PosViewModel) : (String, Double) -> Unit {
    override fun invoke(name: String, price: Double) = viewModel.addManualItem(name, price)
}
