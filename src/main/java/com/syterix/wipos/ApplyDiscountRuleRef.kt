/*
 * Exposes PosViewModel.applyDiscountRule as a function value that takes a DiscountRule and passes
 * it on unchanged.
 */
package com.syterix.wipos

import com.syterix.wipos.db.entities.DiscountRule
import com.syterix.wipos.viewmodel.PosViewModel

private class ApplyDiscountRuleRef(private val viewModel: PosViewModel) : (DiscountRule) -> Unit {
    override fun invoke(rule: DiscountRule) = viewModel.applyDiscountRule(rule)
}
