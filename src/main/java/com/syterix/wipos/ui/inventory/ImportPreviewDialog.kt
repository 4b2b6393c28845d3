/*
 * Previews a product import in a dialog and lets the user choose what gets imported. Each incoming
 * product is wrapped in a row state held in one remembered MutableState, which the content
 * composables share. A row clashes while its current barcode is a key of preview.conflicting.
 * Clashing rows show a comparison card and the others show one line. Both counts are recomputed on
 * every recomposition, so a clashing row given a new barcode joins the import. Import reports the
 * clear products, the still-clashing barcodes, and the file's variants re-keyed to each product's
 * final barcode.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Button
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.db.entities.ProductVariant
import com.syterix.wipos.ui.HideSystemBars
import com.syterix.wipos.viewmodel.ImportPreview

@Composable
fun ImportPreviewDialog(
    preview: ImportPreview,
    onDismiss: () -> Unit,
    onConfirm: (
        products: List<Product>,
        barcodesToSkip: List<String>,
        variantsToInsert: Map<String, List<ProductVariant>>
    ) -> Unit
) {
    // The state is remembered without a key, so a different preview passed later keeps the old
    // rows. The list order matches preview.incoming, and the Import button relies on that for its
    // index lookups.
    val rows = remember { mutableStateOf(preview.incoming.map { ImportRowState(it) }) }

    // Counts follow the rows' current barcodes. For example, 5 incoming rows with 2 barcodes found
    // in conflicting give conflictCount 2 and importCount 3.
    val conflictCount  = rows.value.count { existingFor(preview, it) != null }
    val importCount    = rows.value.size - conflictCount

    // Turning off the platform default width lets the Surface below take 95% of the window width
    // rather than the standard dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        HideSystemBars()
        Surface(
            modifier = Modifier.fillMaxWidth(0.95f).fillMaxHeight(0.90f),
            shape = RoundedCornerShape(16.dp)
        ) {
            ImportPreviewDialogContent(
                conflictCount, importCount, preview, rows, onDismiss, onConfirm
            )
        }
    }
}

/**
 * Summary, one card per row (a clashing row can take a new barcode), then Cancel / Import. Import
 * passes the rows that no longer clash, the barcodes still clashing (skipped), and the file's
 * variants of the imported rows under their final barcodes.
 */
@Composable
private fun ImportPreviewDialogContent(
    conflictCount: Int,
    importCount: Int,
    preview: ImportPreview,
    rows: MutableState<List<ImportRowState>>,
    onDismiss: () -> Unit,
    onConfirm: (List<Product>, List<String>, Map<String, List<ProductVariant>>) -> Unit,
) {
    Column {
        Text("Import preview", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(start = 16.dp, top = 16.dp))
        ImportPreviewSummaryContent(rows, preview, importCount, conflictCount)
        LazyColumn(Modifier.weight(1f).padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The index passed here is the row's position in both rows.value and preview.incoming.
            itemsIndexed(rows.value) { index, row ->
                val existing = existingFor(preview, row)
                Surface(shape = RoundedCornerShape(8.dp), color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)) {
                    // Only clashing rows get the comparison card, which is handed the shared rows
                    // state and this row's index. Clear rows are shown read-only.
                    if (existing != null) ImportRowContent(row, index, rows, existing)
                    else Text("${row.product.barcode}  ·  ${row.product.productName}  ·  RM ${"%.2f".format(row.product.sellingPrice)}",
                        style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(12.dp).fillMaxWidth())
                }
            }
        }
        Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.End) {
            TextButton(onClick = onDismiss) { Text("Cancel") }
            // Import is disabled when every row still clashes. Partitioning with indices keeps
            // each row's file position so its variants can be found by its original barcode. For
            // example, a file row A1 renamed to A2 takes variantsByBarcode["A1"], copied with
            // productBarcode A2 and keyed under A2. Rows with no variants are left out of the map.
            // If two clear rows end with the same barcode, toMap keeps the later one.
            Button(enabled = importCount > 0, onClick = {
                val (clashing, clear) = rows.value.withIndex().partition { existingFor(preview, it.value) != null }
                // Variants are keyed by the barcode in the file; a row given a new barcode takes them along.
                val variants = clear.mapNotNull { (i, r) ->
                    preview.variantsByBarcode[preview.incoming[i].barcode]?.let { vs ->
                        r.product.barcode to vs.map { it.copy(productBarcode = r.product.barcode) }
                    }
                }.toMap()
                onConfirm(clear.map { it.value.product }, clashing.map { it.value.product.barcode }, variants)
            }) { Text("Import $importCount") }
        }
    }
}

/**
 * Conflict is decided by the row's current barcode, so this returns null as soon as the row's
 * barcode is not a key of preview.conflicting.
 */
internal fun existingFor(preview: ImportPreview, row: ImportRowState): Product? =
    preview.conflicting[row.product.barcode]

// ---------------------------------------------------------------------------
// Product info column
// ---------------------------------------------------------------------------
@Composable
internal fun ProductInfoColumn(
    label: String,
    product: Product,
    labelColor: Color,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        Text(label, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold,
            color = labelColor)
        Spacer(Modifier.height(2.dp))
        Text(product.productName, style = MaterialTheme.typography.bodySmall,
            fontWeight = FontWeight.SemiBold)
        // Price and cost are always formatted with two decimals, for example 5.0 becomes "5.00".
        Text("Price: RM ${"%.2f".format(product.sellingPrice)}", style = MaterialTheme.typography.bodySmall)
        Text("Cost:  RM ${"%.2f".format(product.itemCost)}",     style = MaterialTheme.typography.bodySmall)
        // Stock goes through stockLabel, so 12.0 shows as "12" while 2.5 shows as "2.50".
        Text("Stock: ${stockLabel(product.stockBalance)}",       style = MaterialTheme.typography.bodySmall)
    }
}

// Whole quantities are shown without decimals
internal fun stockLabel(v: Double) =
    if (v == v.toLong().toDouble()) v.toLong().toString() else "%.2f".format(v)
