/*
 * Renders the three Excel menu entries. Each entry first clears the caller's menu-visibility flag
 * and then starts an activity-result launcher owned by the caller. The import launcher is given a
 * spreadsheet MIME type, while the export and template launchers are given suggested file names.
 * Any returned Uri goes to the callbacks these launchers were registered with.
 */
package com.syterix.wipos.ui.inventory

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.syterix.wipos.ui.HideSystemBars

// Content of the Excel dropdown menu: import, export and template download.
@Composable
internal fun ColumnScope.ExcelMenuContent(
    importLauncher: ManagedActivityResultLauncher<String, Uri?>,
    showExcelMenuState: MutableState<Boolean>,
    exportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    templateLauncher: ManagedActivityResultLauncher<String, Uri?>,
) {
    // Runs on every composition of the menu content.
    HideSystemBars()
    // Clearing the flag first means the menu is already dismissed when the launched activity
    // returns.
    DropdownMenuItem(
        text = { Text("Import Excel") },
        onClick = {
            showExcelMenuState.value = false
            // MIME type of .xlsx files
            importLauncher.launch("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
        },
    )
    // The launcher input here is only a suggested default file name.
    DropdownMenuItem(
        text = { Text("Export Excel") },
        onClick = {
            showExcelMenuState.value = false
            exportLauncher.launch("WiPOS_inventory.xlsx")
        },
    )
    DropdownMenuItem(
        text = { Text("Download template") },
        onClick = {
            showExcelMenuState.value = false
            templateLauncher.launch("inventory_template.xlsx")
        },
    )
}
