/*
 * Passes the settings that the printer tab hands in straight to the view model's test print.
 */
package com.syterix.wipos.ui.settings

import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.viewmodel.SettingsViewModel

internal class PrinterTabTestPrint(
    private val viewModel: SettingsViewModel
) : (AppSettings) -> Unit {

    override fun invoke(settings: AppSettings) {
        viewModel.testPrint(settings)
    }
}
