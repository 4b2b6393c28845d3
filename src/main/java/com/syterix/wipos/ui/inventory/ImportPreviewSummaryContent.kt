/*
 * Renders the import summary: the total rows parsed, how many will be imported, how many are
 * skipped for barcode clashes, and how many importable products carry variants. The import and
 * conflict counts arrive precomputed. Only the variant count is derived here, from the preview and
 * the current rows.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.syterix.wipos.viewmodel.ImportPreview

@Composable
internal fun ColumnScope.ImportPreviewSummaryContent(
    rows: MutableState<List<ImportRowState>>,
    preview: ImportPreview,
    importCount: Int,
    conflictCount: Int,
) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // The total is the size of the row list, so it includes rows that will be skipped.
        Text(
            "${rows.value.size} products found in file",
            style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold,
        )
        // A zero count hides the bullet entirely rather than showing "0".
        if (importCount > 0)
            Text("• $importCount will be imported", style = MaterialTheme.typography.bodySmall)
        if (conflictCount > 0)
            Text(
                "• $conflictCount will be SKIPPED — barcode already exists (change barcode to import)",
                color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall,
            )
        // Variant groups that belong to a row with no existing product for it
        val variantProductCount = preview.variantsByBarcode.keys.count { bc ->
            rows.value.any { it.product.barcode == bc && existingFor(preview, it) == null }
        }
        // Example: if the variant keys are A and B, and only A's row has no existing product, the
        // count is 1.
        if (variantProductCount > 0)
            Text("• $variantProductCount include variants", style = MaterialTheme.typography.bodySmall)
    }
}
