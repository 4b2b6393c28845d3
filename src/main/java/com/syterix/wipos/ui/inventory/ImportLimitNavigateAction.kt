/*
 * A () -> Unit callback that hides the import-limit dialog first and then runs the subscription
 * navigation callback.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState

internal class ImportLimitNavigateAction(
    private val onNavigateToSubscription: () -> Unit,
    private val showImportLimitDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowImportLimitDialog(showImportLimitDialog, false)
        onNavigateToSubscription()
    }
}
