/*
 * Forwards each settings edit from the printer tab to updateDraft, along with the view model and
 * the shared draft state.
 */
package com.syterix.wipos.ui.settings

import androidx.compose.runtime.MutableState
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.viewmodel.SettingsViewModel

internal class PrinterTabDraftChange(
    private val viewModel: SettingsViewModel,
    private val draft: MutableState<AppSettings>
) : (AppSettings) -> Unit {

    override fun invoke(settings: AppSettings) {
        updateDraft(viewModel, draft, settings)
    }
}
