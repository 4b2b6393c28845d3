/*
 * A callback that forwards each new settings value to the shared updateDraft helper. The view
 * model and draft state it passes are captured at construction.
 */
package com.syterix.wipos.ui.settings

import androidx.compose.runtime.MutableState

import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.viewmodel.SettingsViewModel

internal class SettingsDraftUpdate1(
    private val viewModel: SettingsViewModel,
    private val draft: MutableState<AppSettings>
) : (AppSettings) -> Unit {
    override fun invoke(settings: AppSettings) {
        updateDraft(viewModel, draft, settings)
    }
}
