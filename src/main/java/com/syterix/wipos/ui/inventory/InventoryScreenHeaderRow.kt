/*
 * Draws the trailing controls of the inventory header row: a cloud sync indicator, a spreadsheet
 * menu for import, export and template download, and a reset button. The caller owns all the
 * state. This composable only reads the sync status and the selected tab, and it only sets the
 * boolean flags for the menu and the reset dialog. The actual file work runs through the three
 * activity result launchers the caller registered, and their results arrive in those launchers'
 * callbacks. When editingLocked is true, only the sync indicator is drawn.
 */
package com.syterix.wipos.ui.inventory

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.syterix.wipos.supabase.ProductSyncStatus
import com.syterix.wipos.ui.theme.statusGood

/**
 * The RowScope receiver means this must be called inside a Row, and each child it emits becomes a
 * sibling item in that row.
 */
@Composable
internal fun RowScope.InventoryScreenHeaderRow(
    editingLocked: Boolean,
    syncStatusState: State<ProductSyncStatus>,
    selectedTabState: MutableIntState,
    showExcelMenuState: MutableState<Boolean>,
    importLauncher: ManagedActivityResultLauncher<String, Uri?>,
    exportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    templateLauncher: ManagedActivityResultLauncher<String, Uri?>,
    showResetDialogState: MutableState<Boolean>) {
    // Reading through these delegates inside the composable makes it recompose whenever the caller
    // changes the sync status or the tab.
    val syncStatus by syncStatusState
    val selectedTab by selectedTabState
    // The var delegates mean that assignments inside the click lambdas write straight back to the
    // caller's MutableState objects.
    var showExcelMenu by showExcelMenuState
    var showResetDialog by showResetDialogState

    // Cloud sync status indicator
    Box(
        modifier = Modifier
            .size(36.dp)
            .padding(end = 4.dp),
        contentAlignment = Alignment.Center
    ) {
        // The fixed 36dp box holds the same width for the spinner, either icon or nothing. Any
        // status other than Syncing, Success or Error takes the else branch and leaves the box
        // empty but still sized.
        when (syncStatus) {
            is ProductSyncStatus.Syncing -> {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    strokeWidth = 2.dp
                )
            }
            is ProductSyncStatus.Success -> {
                Icon(
                    imageVector = Icons.Filled.CheckCircle,
                    contentDescription = "Synced",
                    modifier = Modifier.size(20.dp),
                    tint = statusGood
                )
            }
            is ProductSyncStatus.Error -> {
                Icon(
                    imageVector = Icons.Filled.Warning,
                    contentDescription = "Sync failed",
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.error
                )
            }
            else -> { /* no indicator */ }
        }
    }

    // Excel menu (import/export dropdown) — shown on tab 0
    if (selectedTab == 0 && !editingLocked) {
        // The Box gives the DropdownMenu a parent to anchor to, so it opens at the icon button.
        Box(contentAlignment = Alignment.TopStart) {
            IconButton(onClick = { showExcelMenu = true }) {
                Icon(
                    Icons.Filled.Description,
                    contentDescription = "Excel options",
                    tint = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.size(18.dp)
                )
            }
            // Visibility depends only on showExcelMenu, and tapping outside the menu sets it back
            // to false.
            DropdownMenu(
                expanded = showExcelMenu,
                onDismissRequest = { showExcelMenu = false }
            ) {
                DropdownMenuItem(
                    text = { Text("Import from Excel") },
                    onClick = {
                        showExcelMenu = false
                        importLauncher.launch("*/*")
                    }
                )
                // The string passed is a suggested output file name, not a type filter.
                DropdownMenuItem(
                    text = { Text("Export to Excel") },
                    onClick = {
                        showExcelMenu = false
                        exportLauncher.launch("products.xlsx")
                    }
                )
                DropdownMenuItem(
                    text = { Text("Download Template") },
                    onClick = {
                        showExcelMenu = false
                        templateLauncher.launch("product_template.xlsx")
                    }
                )
            }
        }
    }

    // This only raises the flag, and the caller must show the confirmation dialog from
    // showResetDialogState. Unlike the Excel menu, this button does not depend on the selected
    // tab.
    if (!editingLocked) TextButton(onClick = { showResetDialog = true }) {
        Icon(Icons.Filled.RestartAlt, contentDescription = null, modifier = Modifier.size(14.dp))
        Spacer(Modifier.width(3.dp))
        Text("Reset", style = MaterialTheme.typography.labelSmall)
    }
}
