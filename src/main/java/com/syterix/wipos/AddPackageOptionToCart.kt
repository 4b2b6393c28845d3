/*
 * Wraps a PosViewModel in a two-argument function value that forwards each package and its chosen
 * option to the view model's add call.
 */
package com.syterix.wipos

import com.syterix.wipos.model.UiPackage
import com.syterix.wipos.model.UiPackageOption
import com.syterix.wipos.viewmodel.PosViewModel

class AddPackageOptionToCart(
    private val posViewModel: PosViewModel,
) : (
    UiPackage,
    UiPackageOption,
) -> Unit {
    override fun invoke(
        pkg: UiPackage,
        option: UiPackageOption,
    ) {
        posViewModel.addPackageOptionToCart(pkg, option)
    }
}
