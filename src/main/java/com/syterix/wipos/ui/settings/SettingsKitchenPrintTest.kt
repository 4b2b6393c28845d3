/*
 * Exposes a test print on a given kitchen printer as a (KitchenPrinter) -> Unit callback that
 * forwards to the view model.
 */
package com.syterix.wipos.ui.settings

import com.syterix.wipos.model.KitchenPrinter
import com.syterix.wipos.viewmodel.SettingsViewModel

internal class SettingsKitchenPrintTest(
    private val viewModel: SettingsViewModel
) : (KitchenPrinter) -> Unit {
    override fun invoke(printer: KitchenPrinter) {
        viewModel.testKitchenPrint(printer)
    }
}
