package com.syterix.wipos.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.viewmodel.SettingsViewModel

/** Renders the editor for the selected tab. */
@Composable
internal fun SelectedEditorContent(
    selectedTab: MutableIntState,
    settings: State<AppSettings>,
    viewModel: SettingsViewModel,
) {
    // The State holders are read here, so this content recomposes when either changes.
    SelectedEditor(
        selectedTab = selectedTab.intValue,
        settings = settings.value,
        viewModel = viewModel,
    )
}
