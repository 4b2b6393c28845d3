/*
 * Exposes clearing the customer display photo error as a no-argument function object that forwards
 * to the view model.
 */
package com.syterix.wipos.ui.settings

import com.syterix.wipos.viewmodel.SettingsViewModel

internal class SettingsCustomerPhotoErrorClearer(
    private val viewModel: SettingsViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.clearCustomerDisplayPhotoError()
    }
}
