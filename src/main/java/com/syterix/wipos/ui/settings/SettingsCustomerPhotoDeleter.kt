/*
 * Wraps deleting a customer display photo by slot as an (Int) -> Unit function object. The slot is
 * passed through unchanged.
 */
package com.syterix.wipos.ui.settings

import com.syterix.wipos.viewmodel.SettingsViewModel

internal class SettingsCustomerPhotoDeleter(
    private val viewModel: SettingsViewModel
) : (Int) -> Unit {
    override fun invoke(slot: Int) {
        viewModel.deleteCustomerDisplayPhoto(slot)
    }
}
