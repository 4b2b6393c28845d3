/*
 * A () -> Unit callback that hides the import-limit dialog by setting its flag to false.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState

internal class ImportLimitDismissAction(
    private val showImportLimitDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowImportLimitDialog(showImportLimitDialog, false)
    }
}
