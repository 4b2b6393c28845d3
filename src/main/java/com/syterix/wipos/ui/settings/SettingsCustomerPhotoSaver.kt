/*
 * Captures a Context at construction so callers supply only a slot and an image Uri. Each call
 * forwards all three to the view model's photo save.
 */
package com.syterix.wipos.ui.settings

import android.content.Context
import android.net.Uri

import com.syterix.wipos.viewmodel.SettingsViewModel

internal class SettingsCustomerPhotoSaver(
    private val viewModel: SettingsViewModel,
    private val context: Context
) : (Int, Uri) -> Unit {
    override fun invoke(slot: Int, uri: Uri) {
        viewModel.saveCustomerDisplayPhoto(context, slot, uri)
    }
}
